/*
 * Provides an in-app soft keyboard that replaces the system one for chosen EditText fields. The
 * constructor inflates a keyboard panel and pins it, hidden, to the bottom of a RelativeLayout.
 * showKeyboard attaches a field and suppresses the system keyboard, then displayKeyboard shows the
 * panel and loadKeyboardForMode picks a key layout by mode and wires keyboardActionListener. That
 * listener edits the target field's text directly and forwards special codes to a
 * KeyActionListener. hideKeyboard reverses this and clears the target, and a StateListener hears 1
 * on show and 2 on hide; the target field, current keyboard and special-key flag are static, so
 * every instance shares them.
 */
package com.zalrilio.hotel.view.KeypadView;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DensityUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyboardUtil {
    public static Keyboard numKeyboard; // 数字键盘
    public static Keyboard abcKeyboard; // 字母键盘

    public static Keyboard pinyinKeyboard; // 拼音键盘
    /**
     * Last layout passed to setCurrentKeyboard; being static, getCurrentKeyboard reports it across
     * all instances.
     */
    public static Keyboard currentKeyboard;
    TaiUKeyboardView keyboardView;
    /**
     * Static: when false, onKey ignores the layout-switch codes 201701, 201702 and 201705, and
     * setSpecialKeysEnabled changes it for every instance.
     */
    public static boolean specialKeysEnabled = true;
    private Context context;
    private Activity activity;
    KeyActionListener keyActionListener;
    private View keyboardPanel;
    private View keyboardRoot;
    /**
     * Shared field that keys edit; set by showKeyboard, displayKeyboard and touches from
     * bindEditTexts, and cleared to null by hideKeyboard.
     */
    private static EditText targetEditText;
    public boolean keyboardVisible = false;
    /**
     * Selects the layout in loadKeyboardForMode: 11 to 14 each load one XML keyboard and any other
     * value loads none, so the default 1 shows no key layout.
     */
    public int mode = 1;
    private Handler handler;
    private TextView titleView;
    private int screenWidth;
    /**
     * A non-negative value makes displayKeyboard register a one-shot layout listener; -1, as
     * passed by the layout-switch keys, skips it.
     */
    private int anchorValue = 0;
    private View parentLayout; // 父布局
    private View hostView;

    /**
     * Bottom margin in dp, converted to pixels in inflateKeyboard; stays 0 with the three-argument
     * constructor.
     */
    private int bottomMarginDp = 0;
    private StateListener stateListener;

    /**
     * Receives cancel, delete and the custom codes 201703 and 201704 together with the target
     * field, after onKey has applied any deletion.
     */
    public interface KeyActionListener {
         void  onKeyAction(int keyCode, EditText editText);
    }

    public KeyboardUtil(Context context, RelativeLayout parentLayout, int marginBottom, ScrollView scrollView) {
        this.context = context;
        activity = (Activity) context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Must be stored before inflateKeyboard runs, because that method reads it for the panel's
        // bottom margin.
        this.bottomMarginDp = marginBottom;
        inflateKeyboard(parentLayout);
        bindParentLayout(parentLayout, scrollView);
    }

    public KeyboardUtil(Context context, RelativeLayout parentLayout, ScrollView scrollView) {
        this.context = context;
        activity = (Activity) context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        inflateKeyboard(parentLayout);
        bindParentLayout(parentLayout, scrollView);
    }

    /**
     * Inflates the panel without a parent, sizes it through setupKeyboardLayout, then adds it at
     * full width to the bottom of parent.
     */
    private void inflateKeyboard(RelativeLayout parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        keyboardPanel = inflater.inflate(R.layout.layout_taiu_keyboard, null);
        keyboardPanel.setVisibility(View.GONE);
        keyboardPanel.setBackgroundColor(activity.getResources().getColor(R.color.keyboard_blackground));
        // Inflating with a null root leaves the panel without layout params; setupKeyboardLayout
        // supplies them, and the height read below depends on that.
        setupKeyboardLayout((LinearLayout) keyboardPanel);
        keyboardRoot = keyboardPanel;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                keyboardPanel.getLayoutParams().height
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = DensityUtils.dpToPx(context, bottomMarginDp);
        parent.addView(keyboardPanel, layoutParams);
    }

    public void setSpecialKeysEnabled(boolean value) {
        specialKeysEnabled = value;
    }

    private void bindParentLayout(View parent, ScrollView scrollView) {
        this.parentLayout = parent;
    }

    /**
     * Sizes the panel to 39.1% and its top bar to 5.3% of screen height, and insets the title and
     * close icon by 4.07% of screen width. For a 1080x2000 screen: margins (int)(0.0407*1080)=43
     * px, panel 782 px, bar 106 px when it had no params, else 116 px because that branch adds 10.
     */
    public void setupKeyboardLayout(LinearLayout panel) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
        RelativeLayout relativeLayout = panel.findViewById(R.id.keyboard_view_top_rl);
        titleView = panel.findViewById(R.id.tv_keyboard_title);
        ImageView imageView = panel.findViewById(R.id.iv_keyboard_finish);
        setViewMargins(titleView, (int) (0.0407F * this.screenWidth),  0, 0, 0);
        titleView.setVisibility(View.VISIBLE);
        setViewMargins(imageView, 0,  0, (int) (0.0407F * this.screenWidth), 0);
        // The close icon goes through hideKeyboard, so the target field is also cleared when it is
        // tapped.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        if (params == null) {
            int height = (int) (0.391F * activity.getResources().getDisplayMetrics().heightPixels);
            panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = (int) (0.391F * activity.getResources().getDisplayMetrics().heightPixels);
        }
        params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        if (params == null) {
            int height = (int) (0.053F * activity.getResources().getDisplayMetrics().heightPixels);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = (int) (0.053F * activity.getResources().getDisplayMetrics().heightPixels + 10.0F);
        }
    }

    /**
     * Only RelativeLayout and LinearLayout params get margins; a view with any other params type
     * is left unchanged.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
        }
    }

    // 设置事件监听
    public void setKeyActionListener(KeyActionListener listener) {
        keyActionListener = listener;
    }

    // 通过 get 方式，从外部获取到当前的键盘对象
    public static Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }

    public static int getTargetId() {
        return targetEditText != null ? targetEditText.getId() : -1;
    }

    // 绑定目标输入框并屏蔽系统键盘
    public boolean attachEditText(EditText editText) {
        boolean result = false;
        targetEditText = editText;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)) {
            result = true;
        }
        String methodName = null;
        // Stops the system keyboard appearing on focus: API 16+ calls
        // setShowSoftInputOnFocus(false) and API 14-15 the older name, both by reflection. Below
        // 14, or when the method is missing, the input type becomes TYPE_NULL instead; other
        // reflection failures are only logged and leave the field unchanged.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName != null) {
            try {
                Method method = EditText.class.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
        return result;
    }

    // 系统键盘隐藏
    public void hideSystemKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyboardPanel.getWindowToken(), 0);
    }

    public void dismissKeyboard() {
        // Hides the system keyboard using the panel's window token first, then the custom panel.
        hideSystemKeyboard();
        hideKeyboard();
    }

    public int getMode() {
        return mode;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public EditText getTargetEditText() {
        return targetEditText;
    }

    /**
     * Stores value as the anchor and registers a global layout listener that removes itself on the
     * first layout pass after it is added.
     */
    private void waitForLayout(EditText editText, int value) {
        anchorValue = value;
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Message message = new Message();
                message.what = editText.getId();
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    // 绑定键盘事件
    public void bindEditTexts(EditText... editTexts) {
        // On each touch release the touched field becomes the target and hideKeyboard runs at
        // once, then again after 300 ms. Returning false leaves the event unconsumed, so the
        // field's own touch handling still runs.
        for (final EditText editText : editTexts) {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.this.hideKeyboard();
                            }
                        }, 300);
                        targetEditText = (EditText) v;
                        hideKeyboard();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Hides the key view while the layout for the current mode loads, then marks the keyboard
     * visible and shows the view again. If the mode is not 11 to 14 and no key view was found
     * earlier, keyboardView stays null and only the flag changes.
     */
    public void showKeyboardView() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
        loadKeyboardForMode();
        keyboardVisible = true;
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    // 接入键盘视图适配
    private void initKeyboardView(int viewId) {
        // Looks up the key view in hostView when it is non-null, otherwise in the activity, and
        // rewires its listeners; this runs on every layout load, so each show replaces the
        // previous listeners.
        activity = (Activity) context;
        View view = hostView;
        if (view != null) {
            keyboardView = (TaiUKeyboardView)view.findViewById(viewId);
        } else {
            keyboardView = (TaiUKeyboardView)activity.findViewById(viewId);
        }
        keyboardView.setEnabled(true);
        // 键盘事件
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        // 拦截滑动事件
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming moves keeps drags from reaching KeyboardView, while taps still pass
                // through.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
    }

    /**
     * Each call builds a fresh Keyboard from XML and turns key previews off; the matching static
     * field and currentKeyboard then point to it.
     */
    private void loadKeyboardForMode() {
        if (mode == 11) {
            // 数字 数字键盘
            initKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            numKeyboard = new Keyboard(context, R.xml.taiu_symbols_num);
            setCurrentKeyboard(numKeyboard);
        } else if (mode == 12) {
            // 完成 数字键盘
            initKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            numKeyboard = new Keyboard(context, R.xml.taiu_symbols_num_finish);
            setCurrentKeyboard(numKeyboard);
        } else if (mode == 13) {
            // ABC 罗马
            initKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            abcKeyboard = new Keyboard(context, R.xml.taiu_symbols_abc);
            setCurrentKeyboard(abcKeyboard);
        } else if (mode == 14) {
            // 拼音
            initKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            pinyinKeyboard = new Keyboard(context, R.xml.taiu_symbols_pinngying);
            setCurrentKeyboard(pinyinKeyboard);
        }
    }

    private void setCurrentKeyboard(Keyboard keyboard) {
        currentKeyboard = keyboard;
        keyboardView.setKeyboard(keyboard);
    }

    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys do nothing without a target field, for example after hideKeyboard has cleared
            // it.
            if (targetEditText == null) {
                return;
            }
            Editable editable = targetEditText.getText();
            int start = targetEditText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                if (keyActionListener != null) {
                    keyActionListener.onKeyAction(primaryCode, targetEditText);
                }
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Deletes the character before the cursor: for "abcd" with the cursor at 3, range
                // 2..3 goes and "abd" remains. At position 0 nothing is deleted, but the listener
                // is still told.
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
                if (keyActionListener != null) {
                    keyActionListener.onKeyAction(primaryCode, targetEditText);
                }
            } else if (primaryCode == 201703) {
                if (keyActionListener != null) {
                    keyActionListener.onKeyAction(primaryCode, targetEditText);
                }
            } else if (primaryCode == 201704) {
                if (keyActionListener != null) {
                    keyActionListener.onKeyAction(primaryCode, targetEditText);
                }
                hideKeyboard();
            } else if (specialKeysEnabled && primaryCode == 201701) {
                showKeyboard(targetEditText, 11, -1);
            }
            else if (specialKeysEnabled && primaryCode == 201702) {
                showKeyboard(targetEditText, 13, -1);
            }
            else if (specialKeysEnabled && primaryCode == 201705) {
                showKeyboard(targetEditText, 14, -1);
            } else if (primaryCode == 2017002 || primaryCode == 2017001) {
                return;
            } else {
                // A selection is replaced by clearing the whole field, not just the selected span:
                // "abcd" with "bc" selected and key 'z' becomes "z". Otherwise the key code, cast
                // to a char, is inserted at the cursor.
                if (targetEditText.getSelectionEnd() - start > 0) {
                    editable.clear();
                    start = 0;
                }
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
            // In modes 11 to 14 previews stay off for every key; in other modes they show for
            // ordinary keys and stay off for shift, delete, code 32 and the codes 123123, 456456
            // and 789789.
            if (mode == 11 || mode == 12 || mode == 13 || mode == 14) {
                keyboardView.setPreviewEnabled(false);
                return;
            }
            if (primaryCode != Keyboard.KEYCODE_SHIFT && primaryCode != Keyboard.KEYCODE_DELETE && primaryCode
                    != 123123 && primaryCode != 456456
                    && primaryCode != 789789
                    && primaryCode != 32) {
                keyboardView.setPreviewEnabled(true);
                return;
            }
            keyboardView.setPreviewEnabled(false);
        }

        @Override
        public void onRelease(int primaryCode) {
            // Releasing shift turns previews back on whatever the mode, even in modes where
            // onPress keeps them off.
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                keyboardView.setPreviewEnabled(true);
            }
        }

        @Override
        public void onText(CharSequence text) {
            if (targetEditText == null) {
                return;
            }
            Editable editable = targetEditText.getText();
            int start = targetEditText.getSelectionStart();
            // With a selection, the whole text is replaced by the inserted text and no cursor
            // position is set. Without one, the text is rebuilt around the cursor and the cursor
            // moved past the insert: "abcd", cursor 2, text "xy" gives "abxycd" with the cursor at
            // 4.
            if (targetEditText.getSelectionEnd() - start > 0) {
                targetEditText.setText(text.toString());
            } else {
                String headText = editable.subSequence(0, start).toString();
                String footText = editable.subSequence(start, editable.length()).toString();
                String insertText = text.toString();
                String newText = headText + insertText + footText;
                targetEditText.setText(newText);
                Editable newEditable = targetEditText.getText();
                Selection.setSelection(newEditable, start + insertText.length());
            }
        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    public void hideKeyboard() {
        // Does nothing unless marked visible. The listener gets state 2 before targetEditText is
        // cleared, so it still receives the field being left.
        if (isKeyboardVisible()) {
            View view = keyboardPanel;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (stateListener != null) {
                stateListener.onStateChanged(2, targetEditText);
            }
            keyboardVisible = false;
            hideViews();
            targetEditText = null;
        }
    }
    // 控制键盘显隐
    public void showKeyboard(EditText editText, int newMode, int anchor) {
        // Repeated calls for the same field and mode while shown are ignored; a new mode on the
        // same field reloads the layout.
        if (editText.equals(targetEditText) && isKeyboardVisible() && mode == newMode) {
            return;
        }
        mode = newMode;
        anchorValue = anchor;
        View view = keyboardPanel;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Log.d("KeyboardUtil", "visible");
        }
        // When attaching actually hid a system keyboard, the display is posted 10 ms later instead
        // of running at once.
        if (attachEditText(editText)) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    KeyboardUtil.this.displayKeyboard(editText);
                }
            }, 10L);
        } else {
            displayKeyboard(editText);
        }
    }

    /**
     * Shows the panel and the key layout for the current mode, notifies the listener with state 1,
     * and registers the layout listener only when the anchor is not negative.
     */
    public void displayKeyboard(EditText editText) {
        targetEditText = editText;
        if (keyboardPanel != null) {
            keyboardPanel.setVisibility(View.VISIBLE);
        }
        showKeyboardView();
        if (stateListener != null)
            stateListener.onStateChanged(1, editText);
        if (anchorValue >= 0) {
            waitForLayout(editText, anchorValue);
        }
    }

    /**
     * keyboardRoot is the same view as keyboardPanel, so the panel is set to GONE again here,
     * while the key view is made INVISIBLE rather than GONE.
     */
    private void hideViews() {
        keyboardVisible = false;
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE)
            keyboardView.setVisibility(View.INVISIBLE);
        if (keyboardRoot != null)
            keyboardRoot.setVisibility(View.GONE);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * State is 1 after displayKeyboard shows the panel and 2 when hideKeyboard hides it.
     */
    public static interface StateListener {
        void onStateChanged(int state, EditText editText);
    }


}
