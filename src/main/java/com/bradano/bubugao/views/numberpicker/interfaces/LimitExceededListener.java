/*
 * Receives the values NumberPicker rejects, while the picker's own value stays unchanged.
 */
package com.bradano.bubugao.views.numberpicker.interfaces;

/**
 * 数值超出范围时回调：limit 为超出的那个界限（最小值或最大值），value 为想要设置的值
 */
public interface LimitExceededListener {
    void limitExceeded(int limit, int value);
}
