package com.galvotia.maternityonline_doctor.listener;

import com.galvotia.maternityonline_doctor.widget.WheelView;

/**
 * 车轮滚动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮开始滚动时调用。
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚轮停止滚动时调用。
     */
    void onScrollingFinished(WheelView wheel);
}
