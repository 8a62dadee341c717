/*
 * Reads a magnetic-stripe card and reports the result as an EventBus event. Once the base class
 * reports its service bound, onAidlBound gets the card reader and starts a read. CardReadThread
 * makes the blocking reader call, and its callbacks turn each outcome into an integer code sent to
 * handler. The handler clears the loading state, then either finishes the screen (timeout or
 * success) or shows an error and reads again. Pausing the activity cancels a pending read.
 */
package com.zalrilio.hotel.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorio.cloudpos.aidl.magcard.TrackData;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.pospmip.BaseTestActivity;

import de.greenrobot.event.EventBus;

/**
 * 刷卡程序
 *
 */
public class StripeCardActivity extends BaseTestActivity implements OnClickListener {
	private TextView tipsView;
	private TextView errorView;
	/**
	 * Passed as the first argument of the reader call in CardReadThread.
	 */
	private final int swipeTimeout = 60000;
	/**
	 * Stays null until onAidlBound obtains it, and both onClick and CardReadThread check for null.
	 */
	private com.velrorio.cloudpos.aidl.magcard.a cardReader = null;
	private CardReadThread readThread;
	/**
	 * Stays -1 when the intent has no INTENT_M1CARD_FROM extra, and it decides which event the
	 * card number is posted with.
	 */
	private int fromType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_m1card_layout);
		super.onCreate(savedInstanceState);
		initTopBar();
		initViews();
		fromType = getIntent().getIntExtra("INTENT_M1CARD_FROM", -1);
	}
	
	private void initViews() {
		tipsView = (TextView) findViewById(R.id.tv_tips);
		errorView = (TextView) findViewById(R.id.tv_tips_err);
		
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText("请刷磁条卡...");
	}

	private void initTopBar() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("卡操作页面");
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("执行挥卡");
		tv_right.setVisibility(View.GONE);
		tv_right.setTextColor(getResources().getColor(R.color.color_12b7f5));
		tv_right.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAidlBound(com.velrorio.cloudpos.aidl.a_2 aidlService) {
		// The finally block also runs after a RemoteException, so with serviceBound true a read
		// can start while cardReader is still null. The thread then reports -7, and the handler
		// calls startSwipe again.
		try {
			cardReader = com.velrorio.cloudpos.aidl.magcard.a.a_2.a(aidlService
					.b());
		} catch (RemoteException e1) {
			e1.printStackTrace();
		} finally {
			if (serviceBound) {
				startSwipe();
			} else {
				tipsView.setText("抱歉，设备不支持或未安装lkl_cloudpos_mid_service");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:
			if (cardReader == null) {
				tipsView.setText("抱歉，设备不支持或未安装lkl_cloudpos_mid_service");
			} else {
				startSwipe();
			}
			break;
		
		}
	}
	
	/**
	 * Does nothing when no reader was obtained. The -5 or -6 it sends only make the handler
	 * dismiss the loading dialog and clear readThread.
	 */
	public void cancelSwipe(View view) {
		if (cardReader != null) {
			try {
				cardReader.a();
				Message msg = new Message();
				msg.what = -5;
				handler.sendEmptyMessage(msg.what);
			} catch (RemoteException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -6;
				handler.sendEmptyMessage(msg.what);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the loading dialog and clears readThread before the switch,
			// so a startSwipe call in an error case starts a fresh thread.
			dismissLoading();
			readThread = null;
			switch (msg.what) {
			// Timeout and success both finish the screen. Codes -2, -3, -4 and -7 show an error
			// line and start a new read.
			case -1:
				showToast("挥卡超时");
				finish();
				break;
			case -2:
				errorView.setText("挥卡错误");
				startSwipe();
				break;
			case -3:
				errorView.setText("获取数据失败");
				startSwipe();
				break;
			case -4:
				errorView.setText("挥卡取消");
				startSwipe();
				break;
			case -5:
				break;
			case -6:
				break;
			case -7:
				errorView.setText("挥卡前初始化失败");
				startSwipe();
				break;
			case 0:
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					showToast("读卡成功，卡号：" + data);
					// Without an INTENT_M1CARD_FROM extra the number goes out as event 341, and
					// with any value as event 342.
					if (fromType == -1) {
						EventBus.getDefault().post(new EventMessage(341, data));
					} else {
						EventBus.getDefault().post(new EventMessage(342, data));
					}
				} else {
					showToast("请确认下2磁道数据不能为空！");
				}
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	private void startSwipe() {
		// A finishing activity ends the retry chain that the error cases start.
		if (isFinishing()) {
			return;
		}
		showLoadingDialog(false, "正在读卡...");
		// readThread is cleared when a result arrives, so a call after a result starts a new read.
		// Other calls only show the loading dialog.
		if (readThread == null) {
			readThread = new CardReadThread();
			readThread.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels any read in progress.
		cancelSwipe(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and still passes the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private class CardReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (cardReader != null) {
				try {
					// Each callback maps to one handler code. a() sends -1, and a(TrackData) sends
					// 0 with the track string, or -3 if it is missing or empty. c() sends -3,
					// a(int) sends -2 and drops the error code, and b() sends -4.
					cardReader.a(swipeTimeout,
							new com.velrorio.cloudpos.aidl.magcard.c.a() {
								@Override
								public void a() {
									Message msg = new Message();
									msg.what = -1;
									handler.sendEmptyMessage(msg.what);
								}

								@Override
								public void a(TrackData trackData) {
									if (trackData != null && !TextUtils.isEmpty(trackData.c())) {
										Message msg = new Message();
										msg.what = 0;
										// Only the success message carries data, so it is built
										// with obtainMessage, while the other codes use
										// sendEmptyMessage.
										msg.obj = trackData.c();
										handler.obtainMessage(msg.what, msg.obj)
												.sendToTarget();
									} else {
										Message msg = new Message();
										msg.what = -3;
										handler.sendEmptyMessage(msg.what);
									}
								}

								@Override
								public void c() {
									Message msg = new Message();
									msg.what = -3;
									handler.sendEmptyMessage(msg.what);
								}

								@Override
								public void a(int errorCode) {
									Message msg = new Message();
									msg.what = -2;
									handler.sendEmptyMessage(msg.what);
								}

								@Override
								public void b() {
									Message msg = new Message();
									msg.what = -4;
									handler.sendEmptyMessage(msg.what);
								}
							});
				} catch (RemoteException e) {
					// A failing reader call and a missing reader both report -7.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -7;
					handler.sendEmptyMessage(msg.what);
				}
			} else {
				Message msg = new Message();
				msg.what = -7;
				handler.sendEmptyMessage(msg.what);
			}
		}
	}
}
