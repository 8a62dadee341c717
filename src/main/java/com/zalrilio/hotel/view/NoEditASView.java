/*
 * Whole-number variant of the quantity stepper: add and subtract buttons around an EditText
 * showing an int count, reported through its own NoEditNumChangeListener. The click handler parses
 * the shown text, steps by one within 1 to 999, writes the result through setNum and notifies with
 * type 1 for add and 0 for subtract. The count is kept both in num and in the text, and getNum
 * reparses the text each time.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DataUtils;

/**
 * 另一种加减控件
 */
public class NoEditASView extends LinearLayout {
    /**
     * Initialised from getContext() after the superclass constructor, so the attribute
     * constructor, which does not assign it, still has a context for inflating.
     */
    private Context context = getContext();
    public boolean autoChangeNumber = true;
    private NoEditASView.NoEditNumChangeListener numChangeListener;
    private LinearLayout addButton;
    private LinearLayout subButton;
    private EditText numEdit;
    private int num;
    private final int maxNum = 999;     //设置商品最大数量

    public NoEditASView(Context context) {
        super(context);
        this.context = context;
        this.num = 1;
        init();
    }

    public NoEditASView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.num = 1;
        init();
    }

    private void init() {
        this.setPadding(1, 1, 1, 1);
        initViews();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_no_edit_as_view, null);
        addButton = (LinearLayout) view.findViewById(R.id.no_edit_add_bt);
        subButton = (LinearLayout) view.findViewById(R.id.no_edit_sub_bt);
        numEdit = (EditText) view.findViewById(R.id.no_edit_product_a_num);
        addView(view);
        // Starts the display at 0, replacing the 1 assigned in the constructors.
        setNum(0);
    }

    /**
     * 中间距离
     */
    public void setMiddleDistance(int a) {
        numEdit.setPadding(a, 0, a, 0);
    }

    /**
     * 设置数值
     */
    public void setNum(int num) {
        this.num = num;
        // String.valueOf of an int has no decimal part, so trimTrailingZeros receives plain digits
        // such as 12.
        numEdit.setText(DataUtils.trimTrailingZeros(String.valueOf(num)));
    }

    /**
     * Returns the EditText typed as TextView.
     */
    public TextView getEditNum(){
        return numEdit;
    }

    public void setNumEdit(){
        numEdit.setFocusable(true);
        numEdit.setFocusableInTouchMode(true);
        numEdit.requestFocus();
    }

    /**
     * 获取数值
     */
    public int getNum() {
        // Parses the trimmed text rather than reading num, so it returns exactly what is
        // displayed.
        return DataUtils.safeParseInt(numEdit.getText().toString().trim());
    }

    /**
     * 添加按钮背景
     */
    public void setAddBtnBackgroudResource(int num) {
        addButton.setBackgroundResource(num);
    }

    /**
     * 减按钮背景
     */
    public void setSubBtnBackgroudResource(int num) {
        subButton.setBackgroundResource(num);
    }

    /**
     * 点击加减按钮时是否自动改变显示的数值
     */
    public void setAutoChangeNumber(boolean isHave) {
        this.autoChangeNumber = isHave;
    }

    /**
     * 设置按钮背景颜色
     */
    public void setButtonBgColor(int add, int sub) {
        addButton.setBackgroundColor(add);
        subButton.setBackgroundColor(sub);
    }

    /**
     * 设置当数值发生变化时的接口
     */
    public void setOnNumChangeListener(NoEditASView.NoEditNumChangeListener mOnNumChangeListener) {
        numChangeListener = mOnNumChangeListener;
    }

    /**
     * 点击事件监听
     */
    private void setListener() {
        // One listener instance per button; each reads the clicked view's id to choose add or
        // subtract.
        addButton.setOnClickListener(new NoEditASView.NoEditStepClickListener());
        subButton.setOnClickListener(new NoEditASView.NoEditStepClickListener());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int num = DataUtils.safeParseInt(s.toString());
                if (num > 0 && num < 1000) {
                    NoEditASView.this.num = DataUtils.safeParseInt(numEdit.getText().toString());
                    if (null != numChangeListener) {
                        numChangeListener.onNumChanged(NoEditASView.this, 0, getNum());
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    private class NoEditStepClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String s = numEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                // An empty field is reset to 0 with no step and no notification.
                num = 0;
                numEdit.setText("0");
            } else {
                num = DataUtils.safeParseInt(s);
                if (v.getId() == R.id.no_edit_add_bt) {
                    // Example: 998 steps to 999, and at 999 the click does nothing.
                    if (num < maxNum) {
                        num++;
                        if (autoChangeNumber) {
                            setNum(num); //设置加减数值
                        } else {
                            // Without autoChangeNumber the old value is written back, but the
                            // listener still hears type 1 with that unchanged count.
                            setNum(num - 1);
                        }
                        if (null != numChangeListener) {
                            numChangeListener.onNumChanged(NoEditASView.this, 1, getNum());
                        }
                    }
                } else if (v.getId() == R.id.no_edit_sub_bt) {
                    // Subtracting stops at 1: 2 goes to 1, and 1 stays.
                    if (num - 1 > 0) {
                        num--;
                        if (autoChangeNumber) {
                            numEdit.setText(DataUtils.trimTrailingZeros(String.valueOf(num)));
                        } else {
                            // Restores num to the shown value; the listener is still called below.
                            num++;
                        }
                        if (null != numChangeListener) {
                            numChangeListener.onNumChanged(NoEditASView.this, 0, getNum());
                        }
                    }
                }
            }
        }
    }

    /**
     * type is 1 after an add click and 0 after a subtract click; num carries getNum widened to
     * double.
     */
    public interface NoEditNumChangeListener {
        void onNumChanged(View view, int type, double num);
    }
}
