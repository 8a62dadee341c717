/*
 * Runs a camera barcode scan screen that opens the camera once the activity is resumed and its
 * preview surface exists, then hands decoding to a handler. On the first non-empty result it
 * beeps, vibrates, posts the scan type and text on the event bus and closes. onResume builds a
 * fresh camera manager and either opens the camera at once or waits for surfaceCreated. onPause
 * quits the handler and closes the camera, so each resume starts a new camera session. The back
 * arrow and the back key close the screen, and a flash button toggles the torch.
 */
package com.zalrilio.hotel.barcode;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.barcode.custom.ViewfinderView;
import com.zalrilio.hotel.barcode.zxing.CameraManager;
import com.zalrilio.hotel.barcode.zxing.CaptureActivityHandler;
import com.zalrilio.hotel.barcode.zxing.InactivityTimer;
import com.zalrilio.hotel.utils.LogUtils;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends TaiUActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public CameraManager cameraManager;
    public CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; decides whether a resume opens the camera at once or
     * waits for surfaceCreated.
     */
    private boolean surfaceReady;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    /**
     * Public record of the last lifecycle step reached: onCreate, onResume, onPause or onDestroy.
     */
    public String status = "";
    private Cursor cursor = null;

    private boolean flashOn = false;
    private int scanType; // 哪一种类型扫码框架
    private ImageView flashLamp;
    private SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("CaptureActivity","onCreate");
        setContentView(R.layout.activity_barcode);

        // Read from the launching intent with a default of -1, and sent back unchanged with the
        // decoded text.
        scanType = getIntent().getIntExtra("intent_scan_type", -1);
        status = "onCreate";

        initTitleBar();
        flashLamp = (ImageView) findViewById(R.id.scan_flash_lamp);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceHolder = surfaceView.getHolder();

        flashLamp.setOnClickListener(this);
        surfaceReady = false;

        inactivityTimer = new InactivityTimer(this);

        scanned = false;
    }

    private void initTitleBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("扫码页面");
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this intent, while scanType keeps the value read in
        // onCreate.
        setIntent(intent);
        LogUtils.info("CaptureActivity","onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("CaptureActivity","onResume");
        resumeScanning();
    }

    private void resumeScanning() {
        // A new manager on each resume, since onPause closes and drops the previous one.
        cameraManager = new CameraManager(this);
        status = "onResume";

        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, opening waits for surfaceCreated through this callback.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Silent or vibrate ringer mode turns the beep off; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            playBeep = false;

        initBeepSound();
        vibrate = true;

        if (viewfinderView != null)
            viewfinderView.drawViewfinder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info("CaptureActivity","onPause");
        status = "onPause";
        // The camera closes below, so the icon and flag are reset to match a torch that goes off
        // with it.
        flashLamp.setImageResource(R.drawable.led_lamp_close);
        flashOn = false;

        if (handler != null) {
            if (cameraManager != null) {
                // The manager is marked closing before the handler quits, and the camera is closed
                // only after that.
                cameraManager.setClosing(true);
            }
            handler.quit();
            handler = null;
        }

        if (cameraManager != null) {
            cameraManager.closeCamera();
        }

        // With no manager, a surfaceCreated that arrives before the next resume reaches initCamera
        // and does nothing.
        cameraManager = null;
    }

    /**
     * Static, so every instance of this screen shares it; onCreate resets it and the first
     * accepted decode sets it.
     */
    private static boolean scanned = false;

    /**
     * A barcode has been decoded: beep, post its text with the scan type and close.
     *
     * @param rawResult The decode result.
     * @param bundle    The decoded image
     */
    public void handleDecode(Result rawResult, Bitmap bundle) {
        //屏蔽快速连续扫码
        if (scanned) {
            return;
        }

        LogUtils.error(this, "-------rawResult------: " + rawResult);

        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String barcode = rawResult.getText();

        LogUtils.error(this, "-------barcode------: " + barcode);


        // Beep and vibration happen even for empty text, but only non-empty text sets the guard,
        // posts the event and closes; later decodes are then dropped at the top.
        if (!TextUtils.isEmpty(barcode)) {
            scanned = true;
            EventBus.getDefault().post(new EventMessage(scanType, barcode));
            finish();
        }
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw
     *                      preview frames into.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager == null) {
            return;
        }

        // A failed open is logged and creates no handler, so no decoding starts in this session.
        try {
            cameraManager.openCamera(surfaceHolder);
        } catch (IOException ioe) {
            LogUtils.error(this,ioe);
            return;
        } catch (RuntimeException e) {
            LogUtils.error(this,e);
            return;
        }

        // The handler is made once per session; onPause clears it so the next successful open
        // builds a new one.
        if (handler == null)
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next resume waits for a new surface instead of opening the camera on the
        // old one.
        surfaceReady = false;
    }

    public Handler getHandler() {
        return handler;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }


    private void initBeepSound() {
        // The player is built once and reused on later resumes; if loading the raw sound fails it
        // stays null and no beep plays.
        if (playBeep && mediaPlayer == null) {
            // play on the music stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.didi);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                LogUtils.error(this,e);
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Rewinding after each play lets the next start play the sound from the beginning.
            mp.seekTo(0);
        }
    };

    private void playBeepAndVibrate() {
        LogUtils.error("-----------", "playBeepSoundAndVibrate");
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * 快速点击过滤
     */
    private static long lastClickTime;

    /**
     * A click less than one second after the last accepted click is ignored, and only accepted
     * clicks move the timestamp. Example: after a click accepted at 5000 ms, a click at 5600 gives
     * a gap of 600 and is dropped, while one at 6200 gives 1200 and passes. A zero or negative gap
     * is accepted. The timestamp is static, so it carries over between instances of this screen.
     */
    private boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && (timeD < 1000)) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void cancelScan() {
        // Cancelling still reports RESULT_OK, with an intent that carries no data.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View view) {
        if (isRapidClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_back:
                cancelScan();
                break;
            case R.id.scan_flash_lamp:
                if(flashOn){
                        flashLamp.setImageResource(R.drawable.led_lamp_close);
                    if (cameraManager != null) cameraManager.turnOffFlash();
                }else{
                        flashLamp.setImageResource(R.drawable.led_lamp_open);
                    if (cameraManager != null) cameraManager.turnOnFlash();
                }
                // The flag flips even without a camera manager, so icon and flag stay in step
                // while the torch itself is not touched.
                flashOn = !flashOn;
                break;
        }
    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info("CaptureActivity","onDestroy");
        status = "onDestroy";
        // Releases the viewfinder, stops the inactivity timer, frees the beep player and closes
        // the cursor if one is open, logging any error from closing it.
        if (viewfinderView != null)
            viewfinderView.release();
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            }catch (Exception ex){
                LogUtils.error(this,ex);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press cancels the scan; auto-repeats and other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            cancelScan();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ScanCallback {
    }

}
