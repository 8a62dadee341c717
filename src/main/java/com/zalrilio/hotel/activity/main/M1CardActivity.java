/*
 * Polls a contactless card through a bound card service on a background thread and sends what it
 * reads back to the caller over EventBus. CardReadThread calls readSector about every 1.5 seconds.
 * A block from sector 2 must decode to the text trmscard before sectors 4 and 5 are read and
 * joined into a phone-number string. The worker never touches views: it posts integer codes to
 * messageHandler, which sets the error text, shows toasts or closes the screen on the UI thread.
 * cardService is set in onAidlBound, and until then readSector returns an empty string.
 */
package com.zalrilio.hotel.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.pospmip.BaseTestActivity;
import com.zalrilio.hotel.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class M1CardActivity extends BaseTestActivity implements View.OnClickListener{
    /**
     * Null until onAidlBound succeeds; readSector and the tv_right click both check it before
     * touching the card.
     */
    public com.velrorio.cloudpos.aidl.c.a cardService = null;
    private TextView tipsText;
    private TextView errorText;
    private CardReadThread readThread;
    /**
     * Holds up to three decoded fields in order: the sector-2 tag, the second sector-2 field and
     * the phone number. The worker thread writes it and messageHandler reads it.
     */
    private LinkedList<String> cardData = new LinkedList<>();
    /**
     * Stays -1 when the launching intent has no INTENT_M1CARD_FROM extra; this value picks the
     * event id posted on success.
     */
    private int fromType = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_m1card_layout);//布局在父类onCreate之前设置
        super.onCreate(savedInstanceState);
        initTitleBar();
        initViews();
        fromType = getIntent().getIntExtra("INTENT_M1CARD_FROM",-1);
    }

    private void initViews() {
        tipsText = (TextView) findViewById(R.id.tv_tips);
        errorText = (TextView) findViewById(R.id.tv_tips_err);
        TextView tv_content_txt = (TextView)findViewById(R.id.tv_type);
        tv_content_txt.setText("请挥卡...");


    }

    private void initTitleBar() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("卡操作页面");

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("执行刷卡");
        tv_right.setVisibility(View.GONE);
        tv_right.setTextColor(getResources().getColor(R.color.color_12b7f5));
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // serviceBound comes from the base class. The read loop starts only when readThread is
        // null, so a thread that is still running is kept across resumes.
        if(!serviceBound){
            tipsText.setText("抱歉，设备不支持或未安装lkl_cloudpos_mid_service");
        } else{
            showLoadingDialog(false,"正在读卡...");
            if (readThread==null) {
                readThread = new CardReadThread();
                readThread.start();
            }
        }
    }

    @Override
    public void onAidlBound(com.velrorio.cloudpos.aidl.a_2 midService) {
        try{
            cardService = com.velrorio.cloudpos.aidl.c.a.a_2.a(midService.d());
        } catch (RemoteException e){
            e.printStackTrace();
        }

    }

    private class CardReadThread extends Thread{
        /**
         * Checked once per loop pass, so a stop takes effect only after the current read and its
         * 1.5 s sleep finish.
         */
        private boolean stopRequested = false;

        public void requestStop(){
            this.stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            LogUtils.debug("card", "Begin run read thread...");
            int i = 0;
            //第40次读取后（约一分钟）提示读卡超时
            while (!stopRequested)
            {
                // Sector 2 must yield 32 hex characters (one 16-byte block); otherwise the pass
                // counts as a miss and code 0 is posted.
                String cardSN = readSector((byte) 2);
                if (isValidCardData(cardSN)) {
                    cardData.clear();
                    // Hex chars 2–18 are bytes 1 to 8, decoded as an 8-character tag; chars 20–32
                    // are bytes 10 to 15, a 6-character field. Bytes 0 and 9 are skipped.
                    cardData.add(0, hexToText(cardSN.substring(2, 18)));
                    cardData.add(1, hexToText(cardSN.substring(20, 32)));
                    // A card whose tag text is not trmscard is reported as mismatched, and polling
                    // goes on.
                    if(!"trmscard".equals(cardData.get(0))){
                        messageHandler.sendEmptyMessage(-1);
                    } else{
                        String phone1 = readSector((byte) 4);
                        String phone2 = readSector((byte) 5);
                        if(!isValidCardData(phone1) || !isValidCardData(phone2)){
                            messageHandler.sendEmptyMessage(-5);
                        } else {
                            // Joins the last 6 bytes of sector 4 (12 hex chars) with the first 10
                            // bytes of sector 5 (20 hex chars) into one 32-character field.
                            String phoneNumber = phone1.substring(20,32) + phone2.substring(0,20);
                            if(phoneNumber.length() != 32){
                                messageHandler.sendEmptyMessage(-5);
                            } else {
                                int validLength = 0;
                                // Walks the bytes from the end toward the start and counts
                                // trailing FF padding, stopping at the first byte that is not FF.
                                // Example: a field ending in 3132FFFFFF gives validLength 3, so 6
                                // hex chars are cut and 13 bytes remain.
                                for(int p = 16;p > 0;p --){
                                    String s = phoneNumber.substring(p*2 -2, p*2);
                                    if("FF".equals(s)){
                                        validLength ++;
                                    }else{
                                        break;
                                    }
                                }
                                phoneNumber = phoneNumber.substring(0,32 - validLength * 2);
                                cardData.add(2,hexToText(phoneNumber));
                                messageHandler.sendEmptyMessage(1);
                                // A full read ends polling at once, skipping the counter and the
                                // sleep.
                                break;
                            }
                        }
                    }

                } else{
                    messageHandler.sendEmptyMessage(0);
                }
                i ++;
                try {
                    Thread.sleep(1500);

                    // The timeout code is sent once. Polling goes on until the -4 handler's finish
                    // leads onDestroy to request a stop.
                    if(i == 40){
                        messageHandler.sendEmptyMessage(-4);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clearing readThread lets onResume or the tv_right click start a new thread later.
            stopRequested = true;
            readThread.interrupt();
            readThread = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so
     * handleMessage runs on the main thread even though CardReadThread sends the codes.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://读到数据
                    dismissLoading();
                    if(cardData != null && cardData.size() == 3){
                        showToast("读卡成功，卡号：" + cardData.get(2));
                        // Posts id 325 when the intent gave no source and 326 otherwise, carrying
                        // the three-field cardData list itself.
                        EventBus.getDefault().post(new EventMessage(
                                fromType == -1 ? 325 : 326,
                                cardData));
                    }else{
                        showToast("读卡异常");
                    }
                    finish();
                    break;
                case -1://卡不匹配
                    errorText.setText("该卡不匹配");
                    break;
                case -2:
                    errorText.setText("读卡异常");
                    break;
                case -4://读卡超时
                    showToast("读卡超时");
                    finish();
                    break;
                case -5://卡读取或验证失败
                    errorText.setText("读卡异常");
                    break;
                case -6://该卡数据异常
                    errorText.setText("该卡数据为空或异常");
                    showToast("该卡数据为空或异常");
                    break;
                case -7://该卡非法
                    errorText.setText("该卡非法，验证失败");
                    showToast("该卡非法，验证失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                cardData.clear();
                if(cardService == null){
                    tipsText.setText("抱歉，设备不支持或未安装lkl_cloudpos_mid_service");
                } else{
                    showLoadingDialog(true,"正在读卡...");
                    if (readThread==null) {
                        readThread = new CardReadThread();
                        readThread.start();
                    }
                }
                break;
        }
    }

    /**
     * 所读数据不能为空，且长度为32
     */
    private boolean isValidCardData(String data){
        boolean valid = true;
        // 32 hex characters is exactly one 16-byte block. The empty string that readSector returns
        // on any failure is rejected here.
        valid = !TextUtils.isEmpty(data) && data.length() == 32;
        return valid;
    }

    /**
     * 监控返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Stops polling before finishing; the key event still goes on to the base class.
                if(readThread != null){
                    readThread.requestStop();
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if(readThread != null){
            readThread.requestStop();
        }
        super.onDestroy();
    }

    /**
     * 读某个扇区
     * @param sector
     */
    private synchronized String  readSector(byte sector){
        // synchronized, so two calls never overlap on cardService. Each service step must succeed
        // before the next one runs. A failing step posts -2, -3, -7 or -6, depending on where it
        // fails, and the method returns the empty string.
        String str = "";
        if(cardService == null){
            return str;
        }
        try {

            if(cardService.a()){
                if(cardService.c()){
                    int cardType = cardService.e();
                    if(cardType != -1){
                        byte[] UID = cardService.a(cardType);

                        int m1Block = 0;
                        // 扇区认证密钥（占位值）
                        int ret = cardService.a(m1Block, sector, new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00}, UID);
                        // The block is read only when authentication returns 0; any other value
                        // posts -7.
                        if(ret == 0){
                            byte[] readData = new byte[16];

                            ret = cardService.a(sector,readData);
                            if (ret >= 0) {
                                str = com.velrorio.cloudpos.util.b.a(readData);
                            } else{
                                messageHandler.sendEmptyMessage(-6);
                            }
                        } else{
                            messageHandler.sendEmptyMessage(-7);
                        }
                    }
                }else{
                    messageHandler.sendEmptyMessage(-3);
                }

            }else{
                messageHandler.sendEmptyMessage(-2);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }catch (Throwable e) {
        }
        // Both catch paths leave str empty, so the caller sees the failure as an invalid read.
        return str;
    }

    /**
     * Parses each pair of hex digits as a byte and casts it to a char, so "41" gives 'A'. A pair
     * above 7F becomes a negative byte that sign-extends, e.g. "C8" gives U+FFC8. An odd trailing
     * digit is dropped because length / 2 rounds down.
     */
    public String hexToText(String hex) {
        String text = "";
        for (int i = 0; i < hex.length() / 2; i++) {
            text += (char) Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return text;
    }
}
