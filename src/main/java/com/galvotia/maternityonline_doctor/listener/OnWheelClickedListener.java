package com.galvotia.maternityonline_doctor.listener;

import com.galvotia.maternityonline_doctor.widget.WheelView;

/**
 * 轮迹事件侦听器
 */

public interface OnWheelClickedListener {
    /**
     * 呼吁项目点击
     * @param wheel 滚轮视图
     * @param itemIndex 单击项目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
