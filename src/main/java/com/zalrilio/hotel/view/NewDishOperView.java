/*
 * Quantity stepper that holds a decimal count in an EditText between add and subtract buttons. The
 * count lives both in the field num and in the text, and getNum reparses the text each time. A
 * text watcher copies typed values strictly between 0 and 1000 into num and notifies the listener
 * with type 0, while StepClickListener steps by one, capped below 999 and above 0, notifying with
 * type 1 for add and 0 for subtract. Because setNum changes the text, a stepped value also passes
 * through the watcher.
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

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DataUtils;

/**
 * 加减控件
 */
public class NewDishOperView extends LinearLayout {
    /**
     * Initialised from getContext() after the superclass constructor, so the attribute
     * constructor, which does not assign it, still has a context for inflating.
     */
    private Context context = getContext();
    public boolean autoChangeNumber = true;
    private AddAndSubView.OnNumChangeListener numChangeListener;
    private LinearLayout addButton;
    private LinearLayout subButton;
    private EditText numEdit;
    private double num;
    private final int maxNum = 999;     //设置商品最大数量

    public NewDishOperView(Context context) {
        super(context);
        this.context = context;
        this.num = 1;
        init();
    }

    public NewDishOperView(Context context, AttributeSet attrs) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.layout_new_dish_view, null);
        addButton = (LinearLayout) view.findViewById(R.id.no_edit_add_bt);
        subButton = (LinearLayout) view.findViewById(R.id.no_edit_sub_bt);
        numEdit = (EditText) view.findViewById(R.id.no_edit_product_a_num);
        addView(view);
        numEdit.addTextChangedListener(textWatcher);  //监控商品数量的改变
        // Runs the watcher with 0, which is outside its range, so nothing is notified while the
        // listener is still unset; this replaces the 1 set in the constructors.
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
    public void setNum(double num) {
        this.num = num;
        numEdit.setText(DataUtils.trimTrailingZeros(String.valueOf(num)));
    }

    public EditText getEditNum(){
        return numEdit;
    }

    public void setNumEdit(){
        numEdit.setFocusable(true);
        numEdit.setFocusableInTouchMode(true);
        numEdit.requestFocus();
        numEdit.selectAll();
    }

    /**
     * 获取数值
     */
    public double getNum() {
        // Reads the text, not the num field, so it returns what is shown, including typed values
        // the watcher ignored.
        return DataUtils.safeParseDouble(numEdit.getText().toString().trim());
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
    public void setOnNumChangeListener(AddAndSubView.OnNumChangeListener mOnNumChangeListener) {
        numChangeListener = mOnNumChangeListener;
    }

    /**
     * 点击事件监听
     */
    private void setListener() {
        // One listener instance per button; each reads the clicked view's id to choose add or
        // subtract.
        addButton.setOnClickListener(new StepClickListener());
        subButton.setOnClickListener(new StepClickListener());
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
                double num = DataUtils.safeParseDouble(s.toString());
                // Values of 0 or less and of 1000 or more leave num unchanged and notify no one.
                if (num > 0.0 && num < 1000.0) {
                    NewDishOperView.this.num = DataUtils.safeParseDouble(numEdit.getText().toString());
                    if (null != numChangeListener) {
                        numChangeListener.onNumChanged(NewDishOperView.this, 0, getNum());
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    private class StepClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String s = numEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                // An empty field is reset to 0 without stepping or notifying.
                num = 0;
                numEdit.setText("0");
            } else {
                num = DataUtils.safeParseDouble(s);
                if (v.getId() == R.id.no_edit_add_bt) {
                    // Example: 998 steps to 999, but 999 stays, so clicking never passes 999; 2.5
                    // steps to 3.5.
                    if (num < maxNum) {
                        num++;
                        if (autoChangeNumber) {
                            setNum(num); //设置加减数值
                        } else {
                            // Without autoChangeNumber the old value is written back, yet the
                            // listener below still hears type 1 with the unchanged count.
                            setNum(num - 1);
                        }
                        if (null != numChangeListener) {
                            numChangeListener.onNumChanged(NewDishOperView.this, 1, getNum());
                        }
                    }
                } else if (v.getId() == R.id.no_edit_sub_bt) {
                    // Clicking never drops the count below 1 for whole numbers: 2 goes to 1, 1
                    // stays, and 1.5 goes to 0.5.
                    if (num - 1 > 0.0) {
                        num--;
                        if (autoChangeNumber) {
                            numEdit.setText(DataUtils.trimTrailingZeros(String.valueOf(num)));
                        } else {
                            // Undoes the decrement so num keeps the shown value while the listener
                            // is still told.
                            num++;
                        }
                        if (null != numChangeListener) {
                            numChangeListener.onNumChanged(NewDishOperView.this, 0, getNum());
                        }
                    }
                }
            }
        }
    }
}
