/*
 * Clear button for a text field: setOperEditText ties this image to one EditText, showing it while
 * the field holds text and hiding it when the field is empty, and a click empties the field. Until
 * that call the image does nothing, and its visibility only follows the text after the first edit.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框清除按钮：有内容时显示，点击清空输入框
 */
public class DelImgView extends ImageView{

    public DelImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DelImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelImgView(Context context) {
        super(context);
    }

    public void setOperEditText(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout. The click
                    // handler below sets empty text, which runs this watcher again and hides the
                    // button.
                    setVisibility(INVISIBLE);
                } else {
                    setVisibility(VISIBLE);
                }
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }
}
