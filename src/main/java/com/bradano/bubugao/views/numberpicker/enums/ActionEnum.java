/*
 * Tags each accepted NumberPicker value with whether plus, minus or manual setting produced it.
 */
package com.bradano.bubugao.views.numberpicker.enums;

/**
 * 数值改变的方式：加、减、手动输入
 */
public enum ActionEnum {
    INCREMENT, DECREMENT, MANUAL
}
