/*
 * Reads a magnetic stripe card through a device card service and posts the track data as an
 * EventBus event. Once the device service connects, onDeviceServiceConnected obtains the card
 * service and startSwipe runs a CardReadThread. That thread's callback reports each outcome to
 * messageHandler as a numbered message. The handler clears readThread, then either finishes on
 * success or timeout, or shows the error and starts a new read. Pausing the activity cancels the
 * pending read through cancelSwipe.
 */
package com.zalrilio.hotel.pos.newland;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvovan.cloudpos.aidl.magcard.TrackData;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.event.EventMessage;

import de.greenrobot.event.EventBus;

public class XDLStripeCardActivity extends XDLBaseActivity implements View.OnClickListener {

    /**
     * Stays null until onDeviceServiceConnected obtains it; onClick and cancelSwipe both check it
     * before use.
     */
    private com.welvovan.cloudpos.aidl.magcard.a cardService = null;
    /**
     * Non-null only while a read is in flight; startSwipe checks it so that a second thread is not
     * started.
     */
    private CardReadThread readThread;
    /**
     * 60 * 1000 = 60000 milliseconds, handed to the card service together with the read callback.
     */
    private final int timeoutMs = 60*1000;

    private TextView tipText;
    private TextView errorText;

    /**
     * Taken from the INTENT_M1CARD_FROM extra, or -1 when the extra is absent; it selects the
     * event code posted after a successful read.
     */
    private int fromSource = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_m1card_layout);
        super.onCreate(savedInstanceState);
        initTitleBar();
        initViews();

        this.fromSource = this.getIntent().getIntExtra("INTENT_M1CARD_FROM", -1);
    }

    private void initViews() {
        this.tipText = (TextView) findViewById(R.id.tv_tips);
        this.errorText = (TextView) findViewById(R.id.tv_tips_err);
        ((TextView)findViewById(R.id.tv_type)).setText("请刷磁条卡...");
    }

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("卡操作页面");

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("执行挥卡");
        // The right-hand button is hidden, so reads normally start from onDeviceServiceConnected
        // rather than from onClick.
        tvRight.setVisibility(View.GONE);
        tvRight.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tvRight.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_right:
                if (cardService == null) {
                    tipText.setText("抱歉，设备不支持或未安装nld_cloudpos_device_service");
                } else {
                    startSwipe();
                }
                break;
        }
    }

    public void cancelSwipe(View v) {
        if (cardService == null) {
            return;
        }
        try {
            // cancel the pending swipe
            cardService.a();
            // messageHandler has no case for -5 or -6, so these codes only dismiss the loading
            // dialog and clear readThread, which lets the next startSwipe begin a fresh read.
            messageHandler.sendEmptyMessage(-5);
        } catch (RemoteException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(-6);
        }
    }

    private void startSwipe() {
        // The error cases in messageHandler call startSwipe again, so this check stops new reads
        // once the activity is finishing.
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
        cancelSwipe(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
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
            if (cardService != null) {
                try {
                    // The callback methods only post message codes (0 with the track string, or
                    // -1, -2, -3, -4), and messageHandler does all the view work.
                    cardService.a(timeoutMs, new com.welvovan.cloudpos.aidl.magcard.c.a() {
                        // swipe timed out
                        @Override
                        public void a() {
                            messageHandler.sendEmptyMessage(-1);
                        }

                        // track data read
                        @Override
                        public void a(TrackData data) {
                            // A null result or an empty track string is reported as a failed read
                            // (-3), so the success path never receives an empty value.
                            if (data == null || TextUtils.isEmpty(data.a())) {
                                messageHandler.sendEmptyMessage(-3);
                            } else {
                                messageHandler.obtainMessage(0, data.a()).sendToTarget();
                            }
                        }

                        // failed to get the track data
                        @Override
                        public void c() {
                            messageHandler.sendEmptyMessage(-3);
                        }

                        // swipe error
                        @Override
                        public void a(int code) {
                            messageHandler.sendEmptyMessage(-2);
                        }

                        // swipe cancelled
                        @Override
                        public void b() {
                            messageHandler.sendEmptyMessage(-4);
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Code -7 covers both a failed remote call and a missing card service.
                    messageHandler.sendEmptyMessage(-7);
                }
            } else {
                messageHandler.sendEmptyMessage(-7);
            }
        }
    }

    /**
     * This field is initialised during construction on the main thread, so the no-argument Handler
     * binds to the main Looper and handleMessage can update views whichever thread sent the
     * message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            // Every message, including codes with no case, ends the current read, so the
            // startSwipe calls below create a new thread.
            readThread = null;
            switch (msg.what) {
                case 0:
                    String cardRawData = (String) msg.obj;
                    if (!TextUtils.isEmpty(cardRawData)) {
                        showToast("读卡成功，卡号：" + cardRawData);
                        // A fromSource of -1 (no extra) posts event 341; any other value, for
                        // example 2, posts 342.
                        EventBus.getDefault().post(new EventMessage(
                                fromSource == -1 ? 341 : 342,
                                cardRawData));


                    } else {
                        showToast("请确认下2磁道数据不能为空！");
                    }
                    finish();
                    break;
                case -1:
                    showToast("挥卡超时");
                    finish();
                    break;
                case -2:
                    // Errors -2, -3, -4 and -7 keep the activity open and retry: the message goes
                    // to errorText and a new read starts at once.
                    errorText.setText("挥卡错误");
                    startSwipe();
                    break;
                case -3:
                    errorText.setText("获取数据失败");
                    startSwipe();
                    break;
                case -4:
                    errorText.setText("挥卡取消");
                    startSwipe();
                    break;
                case -7:
                    errorText.setText("挥卡前初始化失败");
                    startSwipe();
                    break;
            }
        }
    };

    @Override
    public void onDeviceServiceConnected(com.welvovan.cloudpos.aidl.a_2 deviceService) {
        try {
            // A RemoteException leaves cardService null, but the finally block still runs.
            cardService = com.welvovan.cloudpos.aidl.magcard.a.a_2.a(deviceService.b());
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // serviceBound comes from the base class; when it is false, only the tip is shown and
            // no read starts.
            if (!serviceBound) {
                tipText.setText("抱歉，设备不支持或未安装nld_cloudpos_device_service");
            } else {
                startSwipe();
            }
        }
    }
}
