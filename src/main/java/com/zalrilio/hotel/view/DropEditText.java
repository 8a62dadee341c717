/*
 * Combines a text field and a drop arrow, inflated from spinner_edit_layout, with a WrapListView
 * shown in a PopupWindow under the field. The constructor inflates both layouts and reads the
 * styled attributes, onFinishInflate binds the field and arrow and wires the listeners, and
 * setAdapter fills the list and creates the popup, so it must run before the arrow is tapped. A
 * tap toggles the popup; choosing a row either writes a String into the field or posts an EventBus
 * message for a Tr_class, Tr_distype or Tr_kitroom item, then closes the popup.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrilio.hotel.AppStyleables;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_class;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.db.model.Tr_kitroom;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DensityUtils;

import de.greenrobot.event.EventBus;

/**
 * 带下拉列表的输入框
 */
public class DropEditText extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

    private EditText editText;

    private ImageView dropImage;

    private PopupWindow popupWindow; //展示集合的下拉

    private WrapListView listView;

    private int widthMode;

    private String hintText; //输入框hint
    private Context context;


    public DropEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public DropEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.spinner_edit_layout, this);
        // Inflated with no parent because it becomes the popup's content view rather than a child
        // of this layout.
        listView = (WrapListView)LayoutInflater.from(context).inflate(R.layout.spinner_pop_view, null);
        TypedArray popupView = context.obtainStyledAttributes(attrs, AppStyleables.DropEditStyleables.DropEditText, defStyle, 0);
        // Index 1 gives the width mode, 0 when unset, and index 2 the hint, null when unset; the
        // array is recycled right after reading.
        widthMode = popupView.getInt(1,0);
        hintText = popupView.getString(2);
        popupView.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) this.findViewById(R.id.dropview_edit);
        dropImage = (ImageView) this.findViewById(R.id.dropview_image);

        editText.setSelectAllOnFocus(true);
        if(!TextUtils.isEmpty(hintText)){
            editText.setHint(hintText);
        }

        dropImage.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // With width mode 0 the list is sized to this view's measured width whenever layout
        // changes, while the popup itself stays 200 dp wide.
        if(changed && widthMode == 0){  //xml未设置宽
            listView.setListWidth(getMeasuredWidth());
        }
    }

    public void setAdapter(BaseAdapter adapter){
        listView.setAdapter(adapter);
        // Each call builds a new popup, replacing any earlier one.
        popupWindow = new PopupWindow(listView, DensityUtils.dpToPx(context,200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pub_color_twelev)));
        //点击外部可dismiss,并拦截此次点击
        popupWindow.setFocusable(true);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setText(CharSequence charSequence){
        editText.setText(charSequence);
    }

    public void setEditable(boolean editable){
        editText.setFocusableInTouchMode(editable);
    }

    public void setHint(CharSequence hint){
        editText.setHint(hint);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.dropview_image:
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                    return;
                }
                // Anchored to this whole view, not to the arrow, and shifted 5 px down.
                popupWindow.showAsDropDown(this,0,5);
                break;
            default: break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object temp = listView.getAdapter().getItem(position);
        // Each model type posts its own event code with the item as payload; rows of any other
        // type only close the popup.
        if(temp instanceof String) {
            editText.setText(temp.toString());
        } else if(temp instanceof Tr_class){
            EventBus.getDefault().post(new EventMessage(360,temp));
        } else if(temp instanceof Tr_distype){
            EventBus.getDefault().post(new EventMessage(312,temp));
        } else if(temp instanceof Tr_kitroom){
            EventBus.getDefault().post(new EventMessage(339,temp));
        }

        popupWindow.dismiss();
    }
}
