package com.galvotia.maternityonline_doctor.listener;

import com.galvotia.maternityonline_doctor.widget.WheelView;

/**
 * 轮子改变侦听器
 */
public interface OnWheelChangedListener {
    /**
     * 回调当滚轮项目改变。
     * @param wheel 滚轮项更换滚轮视图
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
