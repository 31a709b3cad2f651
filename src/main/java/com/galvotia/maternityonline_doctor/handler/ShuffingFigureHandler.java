/*
 * Handler subclass that only keeps the Context passed to its constructor and overrides nothing
 * else.
 */
package com.galvotia.maternityonline_doctor.handler;

import android.content.Context;
import android.os.Handler;

/**
 * 描述:轮播Handler
 * @see ShuffingFigureHandler
 */
public class ShuffingFigureHandler extends Handler{
	private Context context;
	public ShuffingFigureHandler(Context context) {
		this.context = context;
	}
}
