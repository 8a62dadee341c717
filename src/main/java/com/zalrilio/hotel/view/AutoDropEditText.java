/*
 * Composite field made of an EditText and a drop-down arrow that toggles a PopupWindow holding a
 * WrapListView. Picking a String item copies it into the text, while Tr_distype and Tr_kitroom
 * items are posted on the default EventBus instead. setAdapter must run before the arrow is
 * tapped, because it creates the popup.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.zalrilio.hotel.AppStyleables;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DensityUtils;

import de.greenrobot.event.EventBus;

/**
 * 带下拉的EditText
 * 
 */
public class AutoDropEditText extends FrameLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText editText;
	private ImageView dropImage;
	private WrapListView listView;
	private PopupWindow popupWindow;
	private Context context;
	private int listWidthMode;
	private String hint;

	public AutoDropEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public AutoDropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflated with this as root, so the edit text and arrow become children that
		// onFinishInflate looks up.
		LayoutInflater.from(context).inflate(R.layout.spinner_edit_layout, this);
		// The list has no parent here; it becomes the popup's content only in setAdapter.
		listView = (WrapListView) LayoutInflater.from(context).inflate(
				R.layout.spinner_pop_view, null);
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppStyleables.DropEditStyleables.DropEditText, defStyle, 0);
		// Styleable indexes 1 and 2 give the width mode (default 0) and an optional hint; recycle
		// returns the array for reuse.
		listWidthMode = a.getInt(1, 0);
		hint = a.getString(2);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation finishes, so text setters called before this point
		// would reach a null editText.
		editText = (EditText) findViewById(R.id.dropview_edit);
		dropImage = (ImageView) findViewById(R.id.dropview_image);

		editText.setSelectAllOnFocus(true);
		editText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
		editText.setHintTextColor(ContextCompat.getColor(context, R.color.color_d6d6d6));
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}

		dropImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// In width mode 0, the list follows this view's width whenever the layout changes.
		if (changed && listWidthMode == 0) {
			listView.setListWidth(getMeasuredWidth());
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		// Each call replaces any earlier popup; its width is fixed at 200 dp and its height wraps
		// the list.
		popupWindow = new PopupWindow(listView,
				DensityUtils.dpToPx(context, 200f),
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.pub_color_twelev)));
		popupWindow.setFocusable(true);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setEditable(boolean editable) {
		// Only touch focus is toggled; setText still changes the content.
		editText.setFocusableInTouchMode(editable);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dropview_image:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Opens 5 pixels below this view's bottom edge.
				popupWindow.showAsDropDown(this, 0, 5);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// Other item types only close the popup; the typed items leave the text unchanged.
		Object object = listView.getAdapter().getItem(pos);
		if (object instanceof String) {
			editText.setText(object.toString());
		} else if (object instanceof Tr_distype) {
			EventBus.getDefault().post(
					new EventMessage(312, object));
		} else if (object instanceof Tr_kitroom) {
			EventBus.getDefault().post(
					new EventMessage(339, object));
		}
		popupWindow.dismiss();
	}

}
