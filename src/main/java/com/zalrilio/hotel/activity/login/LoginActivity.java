/*
 * Login screen: the user number and password are typed on a custom KeyboardUtil keypad, a
 * LoginTask is started, and event 292 finishes the login by storing state in TaiUSP and opening
 * MainActivity. onCreate runs initViews first because it creates the fields the later steps use.
 * initLoginState fills in the saved name before initKeypad, which picks the focused field by
 * whether that name is empty. Two preference checks against config_switch can end the process at
 * startup. Before each attempt, the local database is checked, and if it is reported broken it is
 * cleared and the app relaunched.
 */
package com.zalrilio.hotel.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.setting.SettingActivity;
import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.LoginTask;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.SelfException;
import com.zalrilio.hotel.view.DelImgView;
import com.zalrilio.hotel.view.KeypadView.KeyboardUtil;
import com.zalrilio.hotel.view.KeypadView.KeypadTouchListener;
import com.zalrilio.hotel.view.NormalDialog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class LoginActivity extends TaiUActivity implements OnClickListener {
	private TextView loginButton;
	private TextView forgetPwdButton;
	private TextView settingButton;
	private EditText loginNameEdit;
	private EditText loginPswdEdit;
	private DelImgView deleteNameButton;
	private DelImgView deletePwdButton;

	private RelativeLayout rootView;
	private ScrollView scrollView;
	private KeyboardUtil keypadView;

	// 接收登录任务对象
	private LoginTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);

		initViews();
		initLoginState();
		initKeypad();
	}

	@Override
	public void onEventMainThread(EventMessage event) {
		switch (event.id) {
		// Event 292 is the only event handled here; it runs the success path.
		case 292:
			onLoginSuccess();
			break;
		}
	}

	private void initViews() {
		loginButton = (TextView) findViewById(R.id.tv_login);
		loginButton.setOnClickListener(this);
		forgetPwdButton = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetPwdButton.setOnClickListener(this);
		settingButton = (TextView) findViewById(R.id.tv_setting);
		settingButton.setOnClickListener(this);

		loginNameEdit = (EditText) findViewById(R.id.login_name);
		loginPswdEdit = (EditText) findViewById(R.id.login_pswd);
		deleteNameButton = (DelImgView) findViewById(R.id.img_deletename);
		deletePwdButton = (DelImgView) findViewById(R.id.img_deletepwd);
		// Each delete button is bound to its own field. The listeners below clear that field and
		// reopen the keypad with the same arguments its touch listener uses.
		deleteNameButton.setOperEditText(loginNameEdit);
		deletePwdButton.setOperEditText(loginPswdEdit);
		// 用户名删除事件
		deleteNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginNameEdit.setText("");
				loginNameEdit.requestFocusFromTouch();
				keypadView.showKeyboard(loginNameEdit, 11, -1);
			}
		});

		// 密码删除事件
		deletePwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPswdEdit.setText("");
				loginPswdEdit.requestFocusFromTouch();
				keypadView.showKeyboard(loginPswdEdit, 12, -1);
			}
		});

		// DialerKeyListener limits hardware key input in the password field to dialer characters.
		loginPswdEdit.setKeyListener(DialerKeyListener.getInstance());
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		scrollView = (ScrollView) findViewById(R.id.sv_main);

		// When config_switch equals 10009 the whole process ends here, before the login state or
		// keypad is set up.
		if (TaiUSP.getInstance().getPreferencesVal("config_switch", 0) == 10009) {

			System.exit(0);
		}

	}

	/**
	 * 初始化登陆信息
	 * 
	 */
	private void initLoginState() {
		// check limit usecount
		checkAppLimit();

		// 设定用户编号
		loginNameEdit.setText(TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));

		// The dialog appears only until a login has succeeded once, because onLoginSuccess stores
		// sp_login_success as true. Both of its buttons just dismiss it.
		if (!TaiUSP.getInstance().getPreferencesVal("sp_login_success", false)) {

			final NormalDialog dialog = new NormalDialog(this);
			dialog.setListener(new NormalDialog.ButtonListener() {

				@Override
				public void onRightClick() {
					dialog.dismiss();
				}

				@Override
				public void onLeftClick() {
					dialog.dismiss();
				}
			});
			dialog.setButtonsVisible("试用账号\n" + "工号:0000，密码:123", false, true);
		}

		// Puts the cursor at the end of a prefilled name.
		if (!TextUtils.isEmpty(loginNameEdit.getText().toString())) {
			loginNameEdit.setSelection(loginNameEdit.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// When the local database check fails, this shows a toast, clears the database, and
			// posts event 152 so DeviceTypeActivity closes. It then restarts through the launcher
			// intent with CLEAR_TOP and finishes this screen, so no login is tried.
			if (TaiUDBOper.checkLocalDBIsException()) {
				/* 展示错误提示，并重新登陆 */
				Toast.makeText(TaiUApplication.getInstance().getApplicationContext(),
						"服务端返回表数量错误", Toast.LENGTH_SHORT).show();
				TaiUDBOper.clearAllLocalDB();

				EventBus.getDefault().post(new EventMessage(152));
				Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.finish();
			} else {
				attemptLogin();
			}
			break;
		case R.id.tv_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.tv_forget_pwd:
			goToUpdatePwd();
			break;
		}
	}

	/**
	 * activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			break;

		case Activity.RESULT_CANCELED:
			data.getStringExtra("errormsg");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goToUpdatePwd() {
		Intent intent = new Intent(this, UpdatePwdActivity.class);
		// Passes the currently typed name under "login_name" so the password screen receives it.
		intent.putExtra("login_name", loginNameEdit.getText().toString());
		startActivity(intent);
	}

	private void attemptLogin() {

		String user = loginNameEdit.getText().toString();

		// Only the name is checked, so an empty password is still sent. The check runs before the
		// throttle, so the toast shows on every tap.
		if (TextUtils.isEmpty(user)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Rapid repeat taps return here, so they don't start several LoginTasks.
		if (ClickThrottle.isFastClick()) {
			return;
		}

		// 上报登录用户名
		SelfException e = new SelfException("user:" + user);
		// The user name report is sent on every attempt that passes the checks, before the outcome
		// is known.
		CrashReport.postCatchedException(e);

		doLogin(user, loginPswdEdit.getText().toString());
	}

	private void doLogin(String user, String pwd) {
		// Each attempt replaces loginTask, so onConfirm always retries the most recent one.
		loginTask = new LoginTask(this);
		loginTask.setCredentials(user, pwd);
		loginTask.login();
	}
	
	public void onLoginSuccess() {

		// Stores seconds as a string, using integer division of milliseconds. For example,
		// 12345678 ms becomes "12345".
		TaiUSP.getInstance().putPreferencesVal("sp_login_time", "" + System.currentTimeMillis() / 1000);
		TaiUSP.getInstance().putPreferencesVal("sp_login_success", true);
		// The saved name is prefilled by initLoginState on the next start.
		TaiUSP.getInstance().putPreferencesVal("sp_login_name", loginNameEdit.getText().toString());

		// The count is raised once per successful login, and checkAppLimit reads it on the next
		// start.
		incrementUseCount();

		startActivity(new Intent(this, MainActivity.class));
		// Finishing here keeps the back key in MainActivity from returning to login.
		finish();
	}

	@Override
	public void sendOrderRequest(String clsTableInfo, Map<String, String> params) {
		super.sendOrderRequest(clsTableInfo, params);
	}

	@Override
	public void resetRequestCount() {
		super.resetRequestCount();
	}

	@Override
	public void pollResponse(String tableName) {
		super.pollResponse(tableName);
	}

	@Override
	public void onConfirm() {
		super.onConfirm();
		// loginTask is null until the first attempt, so a confirm before any login does nothing
		// extra.
		if (loginTask != null)
			loginTask.retryRequest();
	}

	/*--------------- KeyPad View ----------------*/
	private void initKeypad() {

		// Both fields are bound to one keypad that works with the root layout and the scroll view.
		keypadView = new KeyboardUtil(this, rootView, scrollView);
		keypadView.bindEditTexts(new EditText[] { loginNameEdit });
		keypadView.bindEditTexts(new EditText[] { loginPswdEdit });

		keypadView.setStateListener(new NoOpKeypadListener());
		keypadView.setKeyActionListener(new KeypadActionListener());

		loginNameEdit.setOnTouchListener(new KeypadTouchListener(keypadView, 11, -1));

		loginPswdEdit.setOnTouchListener(new KeypadTouchListener(keypadView, 12, -1));

		// The keypad is set up with its special keys disabled for both fields.
		keypadView.setSpecialKeysEnabled(false);

		// Disable system soft keyboard
		if (!TextUtils.isEmpty(loginNameEdit.getText().toString())) {
			// With a saved name the password field gets the focus and the keypad. Otherwise the
			// name field does, and only the chosen field is passed to disableSoftInput.
			disableSoftInput(loginPswdEdit);

			loginPswdEdit.requestFocusFromTouch();

			keypadView.showKeyboard(loginPswdEdit, 12, -1);
		} else {
			disableSoftInput(loginNameEdit);

			keypadView.showKeyboard(loginNameEdit, 11, -1);
		}

	}

	// back key to keypad
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the keypad is showing, a first back press only closes it and skips super, so the
		// activity stays open. A repeat event or a press with the keypad hidden is handled
		// normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {// back
																				// key
																				// pressed
			if (keypadView.keyboardVisible) {
				keypadView.hideSystemKeyboard();
				keypadView.dismissKeyboard();
				keypadView.hideKeyboard();

				return false;

			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);// let activity handle the
													// rest
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	class KeypadActionListener implements KeyboardUtil.KeyActionListener {

		@Override
		public void onKeyAction(int action, EditText target) {

			switch (action) {
			// Action 201703 moves focus to the password field and opens the keypad there.
			case 201703:
				loginPswdEdit.requestFocusFromTouch();

				keypadView.showKeyboard(loginPswdEdit, 12, -1);

				break;

			case 201704:
				// Action 201704 submits the login when it comes from the password field; from any
				// other field it just closes the keypad.
				if (target != null && target.getId() == R.id.login_pswd) {

					attemptLogin();
				} else {
					keypadView.hideSystemKeyboard();
					keypadView.dismissKeyboard();
					keypadView.hideKeyboard();
				}
				break;

			}

		}

	}

	/**
	 * Keypad state changes are deliberately ignored.
	 */
	class NoOpKeypadListener implements KeyboardUtil.StateListener {

		@Override
		public void onStateChanged(int state, EditText target) {
		}
	}

	private void checkAppLimit() {
		// The process exits only when both conditions hold. For example, after one successful
		// login the count is 1, so a later start with config_switch at 10098 ends at this check.
		int nCount = TaiUSP.getInstance().getPreferencesVal("sp_app_use_count", 0);
		if (nCount >= 1
				&& TaiUSP.getInstance().getPreferencesVal("config_switch", 0) == 10098) {

			System.exit(0);
		}
	}

	private void incrementUseCount() {
		// Reads the stored count, with 0 when it is absent, and writes it back one higher. There
		// is no upper limit.
		int nCount = TaiUSP.getInstance().getPreferencesVal("sp_app_use_count", 0);
		TaiUSP.getInstance().putPreferencesVal("sp_app_use_count", nCount + 1);
	}

}
