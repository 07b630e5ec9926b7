package com.lanritor.android.application.support.views.wheel;

/**
 * 滚轮适配器的基类，子类给出getItemsCount和getItem
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
}
