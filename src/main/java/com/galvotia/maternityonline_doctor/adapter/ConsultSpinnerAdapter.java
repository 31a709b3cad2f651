/*
 * Specializes AbstractSpinerAdapter to CustemObject items, adding only a constructor that forwards
 * the context.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;

import com.galvotia.maternityonline_doctor.bean.CustemObject;

public class ConsultSpinnerAdapter extends AbstractSpinerAdapter<CustemObject> {

    public ConsultSpinnerAdapter(Context context) {
        super(context);
    }
}
