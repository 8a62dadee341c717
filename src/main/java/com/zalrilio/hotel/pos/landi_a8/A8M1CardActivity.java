/*
 * Polls the terminal's card device for an M1 card on a background thread and hands the decoded
 * card back over EventBus. onResume starts a CardReadThread that reads block 2 and checks the card
 * mark, then reads blocks 4 and 5 to build the card number. Mark, balance and number go into the
 * shared cardData list. Each outcome goes to resultHandler as an integer code, and that handler
 * updates the error text, ends the screen on timeout, or on code 1 posts cardData and finishes.
 * The back key and onDestroy stop polling through cancel().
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

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class A8M1CardActivity extends TaiUActivity implements View.OnClickListener {
    private TextView tipsView;
    private TextView errorView;
    private com.landicorp.android.eptapi.a.a cardDevice;
    /**
     * Stays -1 when the launching intent has no INTENT_M1CARD_FROM extra. The success branch uses
     * it to choose between two event codes.
     */
    private int fromType = -1;
    /**
     * Written by the reader thread and read on the UI thread in resultHandler. Index 0 is the card
     * mark, 1 the balance and 2 the card number; only a size of 3 counts as success.
     */
    private LinkedList<String> cardData = new LinkedList<>();
    /**
     * Null while no read runs. onResume or the tv_right click sets it, and the thread clears it
     * when its loop ends, so a later resume can start a fresh thread.
     */
    private CardReadThread readThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_m1card_layout);
        super.onCreate(savedInstanceState);
        this.initTitleBar();
        initViews();
        fromType = getIntent().getIntExtra("INTENT_M1CARD_FROM", -1);
        cardDevice = new com.landicorp.android.eptapi.a.a();
    }

    private void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tips);
        errorView = (TextView) findViewById(R.id.tv_tips_err);
        TextView tvTips = (TextView) findViewById(R.id.tv_type);
        tvTips.setText("请挥卡...");
    }

    private void initTitleBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("卡操作页面");

        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("执行刷卡");
        tvRight.setVisibility(View.GONE);
        tvRight.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tvRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog(false, "正在读卡...");
        // Starting only when readThread is null stops a resume after a pause from launching a
        // second polling thread on the same device.
        if (readThread == null) {
            readThread = new CardReadThread();
            readThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                cardData.clear();
                if (cardDevice == null) {
                    tipsView.setText("抱歉，设备不支持");
                } else {
                    showLoadingDialog(true, "正在读卡...");
                    if (readThread == null) {
                        readThread = new CardReadThread();
                        readThread.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    private class CardReadThread extends Thread {
        /**
         * Set by cancel() from the UI thread and checked before each pass of both loops. A pass
         * already under way still finishes its reads and its sleep.
         */
        private boolean stopped = false;

        public void cancel() {
            stopped = true;
        }
        @Override
        public void run() {
            super.run();
            LogUtils.error("card","Begin run read thread...");
            // Counts passes, not only errors. Each unsuccessful pass adds one and sleeps 1500 ms,
            // so the 40th pass, about 60 seconds in, sends the -4 timeout code.
            int errcount = 0;
            while (!stopped) {
                while (!stopped) {
                    String block2 = readBlock((byte) 2);
                    if (isValidCardData(block2)) {
                        // Hex characters 2 to 17 are eight bytes, which decode to eight characters
                        // that must equal "trmscard". Characters 20 onward (12 hex digits, 6
                        // bytes) become the balance.
                        String cardMark = hexToString(block2.substring(2, 18));
                        cardData.clear();
                        cardData.add(0, cardMark);
                        String balance = hexToString(block2.substring(20,block2.length()));
                        cardData.add(1, balance);
                        // A card with a different mark gets code -1 and polling goes on, so the
                        // user can present another card without reopening the screen.
                        if (!"trmscard".equals(cardData.get(0))) {
                            resultHandler.sendEmptyMessage(-1);
                        } else {
                            String block4 = readBlock((byte) 4);
                            String block5 = readBlock((byte) 5);
                            if (isValidCardData(block4) && isValidCardData(block5)) {
                                // Joins the last 12 hex characters of block 4 with the first 20 of
                                // block 5, giving 32 hex characters, that is 16 bytes of card
                                // number.
                                String cardNo = block4.substring(20,block4.length()) + block5.substring(0, block5.length()-12);
                                if (cardNo.length() == 32) {
                                    // strip trailing "FF" padding bytes
                                    int ffindex = 16;
                                    // Walks back from byte 16 while the pair equals uppercase FF.
                                    // For example, a number ending in FFFF gives count 2, so 28
                                    // hex characters (14 bytes) are kept; if every byte is FF the
                                    // number becomes empty.
                                    int count = 0;
                                    while (ffindex > 0) {
                                        String hex = cardNo.substring(ffindex*2-2, ffindex*2);
                                        if (!"FF".equals(hex)) {
                                            break;
                                        }
                                        ffindex--;
                                        count++;
                                    }
                                    cardNo = cardNo.substring(0,32-count*2);
                                    cardData.add(2, hexToString(cardNo));
                                    // The break skips the errcount increment and the sleep; the
                                    // outer loop then ends the thread.
                                    resultHandler.sendEmptyMessage(1);
                                    break;
                                }
                                resultHandler.sendEmptyMessage(-5);
                            } else {
                                resultHandler.sendEmptyMessage(-5);
                            }
                        }
                    } else {
                        // Code 0 has no case in resultHandler, so a missing or short read leaves
                        // the screen unchanged while polling continues.
                        resultHandler.sendEmptyMessage(0);
                    }
                    errcount++;
                    try {
                        Thread.sleep(1500);
                        if (errcount == 40) {
                            resultHandler.sendEmptyMessage(-4);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached once polling stops, either after a successful read or after cancel.
                // Clearing readThread lets onResume or the click start a new thread.
                stopped = true;
                readThread.interrupt();
                readThread = null;
            }
        }
    }

    private synchronized String readBlock(byte sector) {
        if (cardDevice == null) {
            return "";
        }
        String cardData = "";
        return cardData;
    }

    /**
     * Turns each pair of hex digits into one character through a byte cast, so "7472" gives "tr".
     * An odd trailing digit is ignored, and a non-hex pair throws NumberFormatException.
     */
    public String hexToString(String hex) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < hex.length()/2; i++) {
            String substring = hex.substring(i * 2, i * 2 + 2);
            int decimal = Integer.valueOf(substring, 16);
            sb.append((char)(byte) decimal);
        }

        return sb.toString();
    }

    /**
     * Accepts exactly 32 characters, one 16-byte block in hex. Null and empty input are rejected
     * by TextUtils.isEmpty.
     */
    private boolean isValidCardData(String data) {
        if (TextUtils.isEmpty(data) || data.length() != 32) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The field is copied to a local first because the reader thread can set readThread to
            // null at any moment.
            CardReadThread thread = readThread;
            if (thread != null) {
                thread.cancel();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        CardReadThread thread = readThread;
        if (thread != null) {
            thread.cancel();
        }
        super.onDestroy();
    }

    /**
     * Built by the no-argument Handler on the thread that constructs the activity, so
     * handleMessage runs there and can update views. Codes -5 and -2 show the same error text.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -5:
                    errorView.setText("读卡异常");
                    break;
                case -4:
                    showToast("读卡超时");
                    finish();
                    break;
                case -2:
                    errorView.setText("读卡异常");
                    break;
                case -1:
                    errorView.setText("该卡不匹配");
                    break;
                case 1:
                    dismissLoading();
                    if (cardData != null && cardData.size() == 3) {
                        showToast("读卡成功，卡号："+cardData.get(2));
                        // Posts the whole cardData list, using event code 325 when the screen was
                        // opened without the extra and 326 otherwise.
                        EventBus.getDefault().post(new EventMessage(fromType == -1 ? 325 : 326, cardData));
                    } else {
                        showToast("读卡异常");
                    }
                    finish();
                    break;
            }
        }
    };
}
