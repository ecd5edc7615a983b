/*
 * Receives each value NumberPicker accepts, together with the action that produced it.
 */
package com.bradano.bubugao.views.numberpicker.interfaces;

import com.bradano.bubugao.views.numberpicker.enums.ActionEnum;

public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
