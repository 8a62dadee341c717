/*
 * Quantity stepper for the ordering page, built from two buttons and an EditText. The text box
 * holds the real count and the num field caches the last accepted value. Clicks and typing both
 * end in a text change, which a TextWatcher checks and reports to an optional OnNumChangeListener.
 * The buttons also report directly, so one click can notify twice.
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
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DataUtils;

/**
 * 点菜页面数量加减控件
 * 
 */
public class AddAndSubView extends LinearLayout {

	private LinearLayout  addButton, subButton;
	private OnNumChangeListener numChangeListener;
	//点击增加或者减少的时候，是否让数量改变。
	public boolean autoChangeNumber = true;
	private EditText numEdit;
	/**
	 * Field initialisers run after the super constructor, so the two-argument constructor also
	 * gets a context here.
	 */
	private Context context = getContext();

	// 最大数量
	private final int maxNum = 99999;
	// 默认显示0
	private double num;

	/**
	 * 处理数量变化的任务
	 * 
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String s1 = s.toString();
				double newNum = DataUtils.safeParseDouble(s1);

				// Values of zero or below are neither stored nor reported.
				if (newNum > 0) {

					// The check is against 100000 rather than maxNum, so a typed decimal such as
					// 99999.5 is accepted.
					if (newNum < 100000) {
						num = DataUtils.safeParseDouble(numEdit.getText()
								.toString());
						if (numChangeListener != null) {
							numChangeListener.onNumChanged(AddAndSubView.this,
									0, getNum());
						}
					} else {
						// Restores the last accepted value; this setText runs the watcher again
						// with that value.
						numEdit.setText(DataUtils.trimTrailingZeros(String
								.valueOf(num)));
						Toast.makeText(context, "数量最多不超过99999",
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}

		}
	};

	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		this.num = 1;
		init();
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.num = 1;
		init();
	}

	private void init() {
		this.setPadding(1, 1, 1, 1);
		initViews();
		bindClickListeners();
	}

	/**
	 * 初始化子控件
	 */
	private void initViews() {
		// Inflated with a null root, so the layout_* attributes on the layout's root are ignored
		// when addView adds it.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_add_sub_view, null);
		this.addButton = (LinearLayout) view.findViewById(R.id.no_edit_add_bt);
		this.subButton = (LinearLayout) view.findViewById(R.id.no_edit_sub_bt);
		this.numEdit = (EditText) view.findViewById(R.id.no_edit_product_a_num);
		addView(view);
		numEdit.addTextChangedListener(textWatcher);
		// The starting count is 0, which replaces the 1 set by the constructors; the watcher
		// ignores it because it is not above zero.
		this.setNum(0);
	}

	/**
	 * 设置数量输入框的左右间距
	 * 
	 * @param padding
	 */
	public void setMiddleDistance(int padding) {
		numEdit.setPadding(padding, 0, padding, 0);
	}

	/**
	 * The setText also runs the watcher, so a positive value set from code is reported to the
	 * listener with status 0.
	 */
	public void setNum(double num) {
		this.num = num;
		numEdit.setText(DataUtils.trimTrailingZeros(String.valueOf(num)));
	}

	/**
	 * 获取数量输入框
	 * 
	 * @return
	 */
	public EditText getEditNum() {

		return numEdit;
	}

	public void setNumEdit() {
		this.numEdit.setFocusable(true);
		this.numEdit.setFocusableInTouchMode(true);
		this.numEdit.requestFocus();
		this.numEdit.selectAll();
	}

	/**
	 * Reads the text box, not the num field, so it returns what is shown.
	 */
	public double getNum() {
		String editStr = numEdit.getText().toString().trim();
		return DataUtils.safeParseDouble(editStr);
	}

	/**
	 * 设置添加按钮的背景
	 * 
	 * @param resId
	 */
	public void setAddBtnBackgroudResource(int resId) {
		addButton.setBackgroundResource(resId);
	}

	/**
	 * 设置减少按钮的背景
	 * 
	 * @param resId
	 */
	public void setSubBtnBackgroudResource(int resId) {
		subButton.setBackgroundResource(resId);
	}

	/**
	 * 设置点击加减的时候数量是否改变。true改变；false不改变。
	 * 
	 * @param isChange
	 */
	public void setAutoChangeNumber(boolean isChange) {
		autoChangeNumber = isChange;
	}

	/**
	 * 动态设置加减按钮背景色
	 * 
	 */
	public void setButtonBgColor(int addColor, int subColor) {
		addButton.setBackgroundColor(addColor);
		subButton.setBackgroundColor(subColor);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnNumChangeListener(OnNumChangeListener listener) {
		this.numChangeListener = listener;
	}

	private void bindClickListeners() {

		addButton.setOnClickListener(new AddSubClickListener());
		subButton.setOnClickListener(new AddSubClickListener());
	}

	/**
	 * 数量变化监听器
	 * 
	 * 
	 */
	public interface OnNumChangeListener {

		/**
		 * @param view
		 *            numChangeListener对应的view
		 * @param status
		 *            1：点击添加按钮 0：点击减少按钮或输入变化
		 * @param num
		 *            当前数量
		 */

		public void onNumChanged(View view, int status, double num);

	}

	/**
	 * 数量变化点击事件
	 * 
	 * 
	 */

	private class AddSubClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			String editNumStr = numEdit.getText().toString();
			// An empty box is reset to 0 without notifying the listener.
			if (TextUtils.isEmpty(editNumStr)) {
				num = 0;
				numEdit.setText("0");
			} else {
				num = DataUtils.safeParseDouble(editNumStr);
				if (v.getId() == R.id.no_edit_add_bt) {
					// At 99999 or more, the add click does nothing.
					if (num < maxNum) {
						// 数量加一
						num += 1;
						if (autoChangeNumber) {
							// Besides the status 1 call below, this setText makes the watcher
							// report the new value with status 0 first.
							setNum(num);
						} else {
							// With autoChangeNumber off, the box is rewritten with the old value
							// and the listener still gets status 1 with that unchanged count.
							setNum(num - 1);
						}
						if (numChangeListener != null) {
							numChangeListener.onNumChanged(AddAndSubView.this,
									1, getNum());
						}
					}

				} else if (v.getId() == R.id.no_edit_sub_bt) {
					// 减少
					if (num - 1 >= 0) {
						// Reached only when at least 1 remains, so 0.5 cannot be decreased; going
						// from 1 to 0 gives a single report because the watcher skips 0.
						num -= 1;
						if (autoChangeNumber) {
							numEdit.setText(DataUtils.trimTrailingZeros(String
									.valueOf(num)));
						} else {
							num += 1;
						}
						if (numChangeListener != null) {
							numChangeListener.onNumChanged(AddAndSubView.this,
									0, getNum());
						}
					}
				}
			}

		}

	}

}
