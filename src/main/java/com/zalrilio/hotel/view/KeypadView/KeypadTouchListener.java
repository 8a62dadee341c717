/*
 * Opens the custom keypad when a tapped EditText is released. A new or different field gets
 * showKeyboard with this listener's inputType and fieldIndex, and the field already bound gets
 * attachEditText. It must only be set on EditText views, because v is cast to EditText.
 */
package com.zalrilio.hotel.view.KeypadView;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 触摸监听
 */
public class KeypadTouchListener implements View.OnTouchListener {

    private KeyboardUtil keyboard;
    private int inputType = 1;
    private int fieldIndex = -1;

    public KeypadTouchListener(KeyboardUtil keyboard,int inputType,int fieldIndex) {
        this.keyboard = keyboard;
        this.inputType = inputType;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // Views are compared by id, so two fields that share an id count as the same target
            // and reach attachEditText.
            if(keyboard != null && keyboard.getTargetEditText() != null && v.getId() != keyboard.getTargetEditText().getId()) {
                //如果目前有绑定的editText, 且那个editText跟v不一样, 就为v显示键盘
                keyboard.showKeyboard((EditText) v,inputType,fieldIndex);
            } else if (keyboard != null && keyboard.getTargetEditText() == null) {
                //如果触摸的时候还没有绑定editText
                keyboard.showKeyboard((EditText) v,inputType,fieldIndex);
            } else {
                if (keyboard != null) {
                    keyboard.attachEditText((EditText) v);
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still runs its own touch
        // handling after the keypad is shown.
        return false;
    }

}
