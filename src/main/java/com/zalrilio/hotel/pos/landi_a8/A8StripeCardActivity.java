/*
 * Reads a magnetic stripe card through LiandiA8Reader and posts the track result over EventBus.
 * onResume logs in to DeviceService and onPause logs out, while onCreate schedules message 11 one
 * second later to begin the actual read. Reader callbacks become Messages on ReaderHandler, and
 * handleResult decides for each code whether to retry, show an error or finish the screen.
 */
package com.zalrilio.hotel.pos.landi_a8;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.lib.liandi_a8.device.LiandiA8Reader;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class A8StripeCardActivity  extends TaiUActivity implements View.OnClickListener {

    private TextView tipsView;
    private TextView errorView;
    private LiandiA8Reader reader;
    private int fromType = -1;

    /**
     * ReaderHandler holds the activity only through a WeakReference, so a message still queued
     * after the activity is collected is dropped instead of keeping it alive.
     */
    private ReaderHandler messageHandler;
        private static class ReaderHandler extends Handler {

            private WeakReference<A8StripeCardActivity> activityRef;
            public ReaderHandler(A8StripeCardActivity activity) {
                this.activityRef = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(Message msg) {
                A8StripeCardActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handleResult(msg);
                }
            }
        }

    private final int timeoutMillis = 60000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_a8_stripecard_layout);
        super.onCreate(savedInstanceState);
        initTitleBar();
        initViews();
        fromType = getIntent().getIntExtra("INTENT_M1CARD_FROM", -1);

        // retry() leads to restartReader, which logs in again. Success stops the read and sends
        // code 0 with the track text; failure sends -2 with the reader's message, which
        // handleResult parses as an error code.
        reader = new LiandiA8Reader(this) {
            @Override
            protected void retry() {
                restartReader();
            }

            @Override
            protected void onResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    if (reader != null) {
                        reader.stopRead();
                    }
                    // 发送结果
                    messageHandler.obtainMessage(0, message).sendToTarget();
                } else {
                    messageHandler.obtainMessage(-2, message).sendToTarget();
                }
            }
        };

        messageHandler = new ReaderHandler(this);
        // onResume runs before this delayed message is handled, so the login it starts normally
        // precedes the first startRead.
        messageHandler.sendEmptyMessageDelayed(11, 1 * 1000);

    }

    private void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tips);
        errorView = (TextView) findViewById(R.id.tv_tips_err);
        TextView tvTips = (TextView) findViewById(R.id.tv_type);
        tvTips.setText("请刷磁条卡...");
    }

    private void initTitleBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("卡操作页面");

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("执行挥卡");
        tvRight.setVisibility(View.GONE);
        tvRight.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                if (reader == null) {
                    tipsView.setText("抱歉，设备不支持刷卡");
                } else {
                    retryRead();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

        /**
         * Used for the first read and for every retry. It shows the loading dialog and calls
         * startRead on the existing reader rather than building a new one.
         */
        private void retryRead() {
            showLoadingDialog(false, "正在读卡...");
            if (reader != null) {
                com.landicorp.android.eptapi.device.a.a().a(false);
                reader.startRead();
            }
        }

    /**
     * Called on the main thread through ReaderHandler; synchronized orders it with any other
     * caller of this public method.
     */
    public synchronized void handleResult(Message msg) {
        switch (msg.what) {
            case 11:
                retryRead();
                break;
            case 0:
                String tracks = (String) msg.obj;
                // An empty track string still finishes the screen, but with a toast and no event.
                if (!TextUtils.isEmpty(tracks)) {
                    showToast("读卡成功，卡号："+tracks);
                    // The event code is 341 when the screen was opened without the extra and 342
                    // otherwise.
                    EventBus.getDefault().post(new EventMessage(fromType == -1 ? 341 : 342, tracks));
                } else {
                    showToast("请确认下2磁道数据不能为空！");
                }
                finish();
                break;
            case -2:
                // Error codes 2 and 65281 end the screen with a toast. Code 3 shows the error text
                // and retries, and any other value retries after a toast.
                int errorCode = DataUtils.safeParseInt((String) msg.obj);
                if (errorCode == 2) {
                    showToast("挥卡错误has no data");
                    finish();
                } else if (errorCode == 3) {
                    errorView.setText("挥卡错误");
                    retryRead();
                } else if (errorCode == 65281) {
                    showToast("挥卡错误has invalid track");
                    finish();
                } else {
                    showToast("挥卡错误");
                    retryRead();
                }
                break;
            case -7:
                errorView.setText("挥卡前初始化失败");
                retryRead();
                break;
            case -4:
                errorView.setText("挥卡取消");
                retryRead();
                break;
            // Unlike the other retry paths, this one calls startRead directly without showing the
            // loading dialog.
            case -3:
                errorView.setText("获取数据失败");
                if (reader != null) {
                    reader.startRead();
                }
                break;
            case -1:
                showToast("挥卡超时");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the delayed login retries, so stopReader can drop all of them in one call.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        startReader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopReader();
    }

    public void restartReader() {
        startReader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postDelayedTask(Runnable r, int delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }
    private boolean readerStarted = false;
    /**
     * Retries login every 300 ms for as long as it throws RequestException. The other three
     * exceptions are only printed, leaving the service logged out until the next resume or reader
     * retry.
     */
    public void startReader() {
        try {
            readerStarted = false;
            DeviceService.login(this);
            readerStarted = true;
        } catch (RequestException e) {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    startReader();
                }
            }, 300);
            e.printStackTrace();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        }
    }

    public void stopReader() {
        // Pending callbacks are removed before logout so a queued 300 ms login retry cannot log in
        // again after the screen pauses.
        uiHandler.removeCallbacksAndMessages(null);
        DeviceService.logout();
        readerStarted = false;
    }
}
