/*
 * Collects a login name, the old password and a new password typed twice, checks them on the
 * device, and sends a FIXPWD order through the base activity's request methods. onTaskResult
 * handles replies in two stages, told apart by task priority. In the first stage a reply yields an
 * SSID that starts polling. In the second, a polled reply carrying PWD is written to the local
 * user table before the screen closes. The login name arrives in the launching intent, and a
 * custom keypad set up in initKeypad handles input and can submit from the last field.
 */
package com.zalrilio.hotel.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.SignUtils;
import com.zalrilio.hotel.view.DelImgView;
import com.zalrilio.hotel.view.KeypadView.KeyboardUtil;
import com.zalrilio.hotel.view.KeypadView.KeypadTouchListener;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends TaiUActivity implements
        View.OnClickListener {
    private TextView updateButton;
    private EditText loginNameEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private DelImgView clearNameButton, clearOldPwdButton, clearNewPwdButton,
            clearConfirmPwdButton;
    private KeyboardUtil keypadHelper;
    /**
     * Set from the SSID field of the first successful reply and passed straight to pollResponse;
     * nothing else in this class reads it.
     */
    private String requestToken;

    /**
     * initViews must run before fillLoginName, because fillLoginName writes into loginNameEdit,
     * which initViews looks up; initViews also builds the keypad and opens it on that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_pwd_layout);
        initTitleBar();
        initViews();
        fillLoginName();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        // 顶部
        ImageView backView = (ImageView) this.findViewById(R.id.iv_back);
        TextView titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("重置密码");
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
    }

    private void initViews() {
        updateButton = (TextView) this.findViewById(R.id.tv_update);
        updateButton.setOnClickListener(this);

        loginNameEdit = (EditText) findViewById(R.id.login_name);
        oldPwdEdit = (EditText) findViewById(R.id.update_pswd);
        newPwdEdit = (EditText) findViewById(R.id.update_new_pswd);
        confirmPwdEdit = (EditText) findViewById(R.id.update_new_pswd2);

        clearNameButton = (DelImgView) findViewById(R.id.img_deletename);
        clearOldPwdButton = (DelImgView) findViewById(R.id.img_deletepwd);
        clearNewPwdButton = (DelImgView) findViewById(R.id.img_new_deletepwd);
        clearConfirmPwdButton = (DelImgView) findViewById(R.id.img_new_deletepwd2);

        clearNameButton.setOperEditText(loginNameEdit);
        clearOldPwdButton.setOperEditText(oldPwdEdit);
        clearNewPwdButton.setOperEditText(newPwdEdit);
        clearConfirmPwdButton.setOperEditText(confirmPwdEdit);

        // DialerKeyListener limits key entry in the three password fields to the characters a
        // phone dialer accepts, mainly digits and a few dial symbols.
        oldPwdEdit.setKeyListener(DialerKeyListener.getInstance());
        newPwdEdit.setKeyListener(DialerKeyListener.getInstance());
        confirmPwdEdit.setKeyListener(DialerKeyListener.getInstance());

        initKeypad();
    }

    /**
     * When the intent has no "login_name" extra, getStringExtra returns null and the field ends up
     * empty, so the user must type the name before submitting.
     */
    private void fillLoginName() {
        String loginName = getIntent().getStringExtra("login_name");
        loginNameEdit.setText(loginName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }

            case R.id.tv_update: {
                submitPasswordChange();
                break;
            }
        }
    }

    /**
     * Validation stops at the first failure with a toast, in this order: empty login name, a new
     * password that is blank after trimming, then a mismatch with the confirmation. Only these
     * fields are checked; the old password is trimmed and passed through SignUtils.sign when
     * building params, while the new password is sent trimmed but unsigned.
     */
    private void submitPasswordChange() {

        if (TextUtils.isEmpty(loginNameEdit.getText())) {
            // 用户名异常
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim())) {
            // 密码异常
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // This compares the raw text, and trimming happens only when values go into params, so "
        // 123" and "123" differ here. An empty new password is refused by the check above.
        if (!newPwdEdit.getText().toString()
                .equals(confirmPwdEdit.getText().toString())) {
            // 密码异常
            Toast.makeText(this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The login name is sent as typed, while the local update on success uses the trimmed
        // name, so surrounding spaces reach the server but not the DaoTrUser lookup.
        params.put("CL", loginNameEdit.getText().toString());
        params.put("POLD", SignUtils.sign(oldPwdEdit.getText()
                .toString().trim()));
        params.put("PNEW", newPwdEdit.getText().toString().trim());
        // POS is read from the shared preference "sp_pos" and falls back to an empty string when
        // it was never stored.
        params.put("POS", TaiUSP.getInstance().getPreferencesVal(
                "sp_pos", ""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        // Adding "" turns the integer version code into its decimal string, since params holds
        // only strings.
        params.put("VERCODE", AppInfoUtils.getVersionCode(this)+"");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        sendOrderRequest("FIXPWD", params);
    }

    /**
     * Priority 1 is handled as the reply that hands out an SSID and starts polling; priority 2 as
     * the reply that carries the new password token. Any other priority is ignored.
     */
    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse result) {
        int id = task.getPriority();
        switch (id) {
            case 1: {
                if (result.isSuccess()) {
                    final String responseStr = (String) result.getData();
                    // Only a body containing "RT=1" moves on; its key-value pairs are parsed and
                    // the SSID is kept and handed to pollResponse. A successful body without it is
                    // not acted on.
                    if (!TextUtils.isEmpty(responseStr) && responseStr.contains("RT=1")) {
                        Map<String, String> obj = DataUtils
                                .parseParams(responseStr);
                        requestToken = obj.get("SSID");
                        pollResponse(requestToken);
                    }
                } else {
                    // A failed reply is turned into an error description when it has a body;
                    // otherwise an empty progress message is shown. Loading is closed in both
                    // cases.
                    String responseStr = (String) result.getData();
                    if (!TextUtils.isEmpty(responseStr)) {
                        String desc = DataUtils.parseErrorCode(responseStr);
                        showProgressMessage(desc);
                    } else {
                        showProgressMessage("");
                    }
                    dismissLoading();
                }
                break;
            }

            case 2: {
                if (result.isSuccess()) {
                    // Loading is closed as soon as a successful poll reply arrives, before its
                    // body is checked.
                    dismissLoading();
                    String responseStr = (String) result.getData();
                    if (!TextUtils.isEmpty(responseStr) && responseStr.contains("RT=1")) {
                        Map<String, String> obj = DataUtils.parseParams(responseStr);

                        String token = obj.get("PWD");
                        String promotionText = obj.get("ERR");

                        // A non-empty PWD value is stored for the trimmed login name through
                        // DaoTrUser. The request count is reset whether or not that update
                        // succeeds. Only a successful update closes the screen, showing the
                        // server's ERR text if present or a default success message.
                        if (!TextUtils.isEmpty(token)) {
                            // update database
                            boolean updateFlag = new DaoTrUser().upodatePwd(loginNameEdit.getText().toString().trim(), token);
                            resetRequestCount();
                            if (updateFlag) {
                                if (!TextUtils.isEmpty(promotionText)) {
                                    showToast(promotionText);
                                } else {
                                    showToast("修改密码成功!");
                                }
                                closeScreen();
                            } else {
                                showToast("修改密码失败!");
                            }
                        }
                    }
                } else {
                    // 轮询超时
                    if (getRequestCount() * 300 == 7200) {
                        dismissLoading();
                        resetRequestCount();
                        showProgressMessage("");
                    } else {
                        String responseStr = (String) result.getData();
                        if (!TextUtils.isEmpty(responseStr)) {
                            Map<String, String> obj = DataUtils
                                    .parseParams(responseStr);
                            // A body with no RT field is shown raw as a toast and resets the
                            // count. With RT present, the body goes to parseErrorCode, and the
                            // count is reset only when a description comes back.
                            if (TextUtils.isEmpty(obj.get("RT"))) {
                                dismissLoading();
                                showToast(responseStr);
                                resetRequestCount();
                            } else {
                                dismissLoading();
                                String desc = DataUtils
                                        .parseErrorCode(responseStr);
                                if (!TextUtils.isEmpty(desc)) {
                                    showToast(desc);
                                    resetRequestCount();
                                }
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    private void closeScreen() {
        this.finish();
    }

    @Override
    public void sendOrderRequest(String action, Map<String, String> params) {
        super.sendOrderRequest(action, params);
    }

    @Override
    public void resetRequestCount() {
        super.resetRequestCount();
    }

    @Override
    public void pollResponse(String ssid) {
        super.pollResponse(ssid);
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        retryCurrentTask();
    }

    /**
     * One KeyboardUtil is built over the root layout and scroll view, and the login name, new
     * password and old password fields are bound to it. confirmPwdEdit is not bound but still gets
     * a touch listener, passing 12 where the other fields pass 11.
     */
    private void initKeypad() {
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        ScrollView comScrollView = (ScrollView) findViewById(R.id.sv_main);

        keypadHelper = new KeyboardUtil(this, rootView, comScrollView);

        // 输入框设置绑定
        keypadHelper.bindEditTexts(new EditText[]{loginNameEdit});
        keypadHelper.bindEditTexts(new EditText[]{newPwdEdit});
        keypadHelper.bindEditTexts(new EditText[]{oldPwdEdit});
        keypadHelper.setStateListener(new EmptyKeypadActionListener());
        // 按键监听
        keypadHelper.setKeyActionListener(new KeypadActionListener());
        // 输入框原始事件拦截
        loginNameEdit.setOnTouchListener(new KeypadTouchListener(
                keypadHelper, 11, -1));
        oldPwdEdit.setOnTouchListener(new KeypadTouchListener(
                keypadHelper, 11, -1));
        newPwdEdit.setOnTouchListener(new KeypadTouchListener(
                keypadHelper, 11, -1));
        confirmPwdEdit.setOnTouchListener(new KeypadTouchListener(
                keypadHelper, 12, -1));
        // Only loginNameEdit has the system soft input disabled here; the keypad is then opened on
        // it at once with special keys turned off.
        disableSoftInput(loginNameEdit);
        keypadHelper.setSpecialKeysEnabled(false);
        keypadHelper.showKeyboard(loginNameEdit, 11, -1);
    }

    /**
     * Action 201703 moves focus down the form in the order login name, old password, new password,
     * confirmation, and reopens the keypad on each next field; from the confirmation field it does
     * nothing. Action 201704 submits only when the confirmation field is the active one; otherwise
     * it closes both the system keyboard and the custom keypad.
     */
    class KeypadActionListener implements KeyboardUtil.KeyActionListener {
        @Override
        public void onKeyAction(int key_action, EditText editText) {
            switch (key_action) {
                // 下一项
                case 201703:
                    if (editText.getId() == R.id.login_name) {
                        oldPwdEdit.requestFocusFromTouch();
                        keypadHelper.showKeyboard(oldPwdEdit, 11, -1);
                    } else if (editText.getId() == R.id.update_pswd) {
                        newPwdEdit.requestFocusFromTouch();
                        keypadHelper.showKeyboard(newPwdEdit, 11, -1);
                    } else if (editText.getId() == R.id.update_new_pswd) {
                        confirmPwdEdit.requestFocusFromTouch();
                        keypadHelper.showKeyboard(confirmPwdEdit, 12, -1);
                    }

                    break;

                // 收起键盘,最后一项时提交
                case 201704:
                    if (editText != null && editText.getId() == R.id.update_new_pswd2) {
                        submitPasswordChange();
                    } else {
                        keypadHelper.hideSystemKeyboard();
                        keypadHelper.dismissKeyboard();
                        keypadHelper.hideKeyboard();
                    }

                    break;
            }
        }
    }

    class EmptyKeypadActionListener implements KeyboardUtil.StateListener {

        @Override
        public void onStateChanged(int visibility, EditText editText) {
        }
    }

    /**
     * The first Back press while the custom keypad is visible only closes the keypad and returns
     * false, so the activity stays open. Repeated key events, and Back with the keypad hidden, go
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (keypadHelper.keyboardVisible) {
                keypadHelper.hideSystemKeyboard();
                keypadHelper.dismissKeyboard();
                keypadHelper.hideKeyboard();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
