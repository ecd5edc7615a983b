/*
 * Builds a row with a minus button, a numeric text field and a plus button, and sends all three
 * through changeValue. changeValue accepts a value within min..max and rejects any other. An
 * accepted value updates the field and notifies the value listener with the action that produced
 * it. A rejected value notifies the limit listener and puts the last accepted value back into the
 * field.
 */
package com.bradano.bubugao.views.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradano.bubugao.views.numberpicker.enums.ActionEnum;
import com.bradano.bubugao.views.numberpicker.interfaces.LimitExceededListener;
import com.bradano.bubugao.views.numberpicker.interfaces.ValueChangedListener;

/**
 * 数量选择器：减号、数量输入框、加号，数量限制在 min 和 max 之间
 */
public class NumberPicker extends LinearLayout {
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    /**
     * Starts at 1 whatever min and max are. setMin and setMax change only the bounds and do not
     * recheck the current value.
     */
    private int value = 1;
    private final EditText display;
    private ValueChangedListener valueChangedListener;
    private LimitExceededListener limitExceededListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button decrement = new Button(context);
        decrement.setText("-");
        display = new EditText(context);
        display.setGravity(Gravity.CENTER);
        display.setInputType(InputType.TYPE_CLASS_NUMBER);
        display.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Button increment = new Button(context);
        increment.setText("+");
        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the field take all the space the two buttons leave.
        addView(display, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        decrement.setOnClickListener(v -> changeValue(value - 1, ActionEnum.DECREMENT));
        increment.setOnClickListener(v -> changeValue(value + 1, ActionEnum.INCREMENT));
        // Only the Done action commits typed text. Returning false lets the default handling of
        // the action run as well.
        display.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Text that does not parse, such as an empty field, becomes 0, which is rejected
                // whenever min is above 0.
                changeValue(toInt(getText()), ActionEnum.MANUAL);
            }
            return false;
        });
        refreshDisplay();
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Goes through the same range check as the buttons. An out-of-range value is refused, and
        // an accepted one is reported as MANUAL.
        changeValue(value, ActionEnum.MANUAL);
    }

    /** 输入框里的文字 */
    public String getText() {
        return display.getText().toString();
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setLimitExceededListener(LimitExceededListener listener) {
        limitExceededListener = listener;
    }

    private void changeValue(int newValue, ActionEnum action) {
        // An out-of-range value reports the bound it crossed, so min 1 and value 0 give
        // limitExceeded(1, 0). The field is then reset, which discards the typed text.
        if (newValue < min || newValue > max) {
            if (limitExceededListener != null) {
                limitExceededListener.limitExceeded(newValue < min ? min : max, newValue);
            }
            refreshDisplay();
            return;
        }
        value = newValue;
        refreshDisplay();
        // The listener runs after the field shows the value, even when the accepted value equals
        // the previous one.
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(value, action);
        }
    }

    private void refreshDisplay() {
        display.setText(String.valueOf(value));
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
