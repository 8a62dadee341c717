/*
 * Decodes camera preview frames into a barcode result, one frame at a time. The handler runs on
 * the main looper and owns a separate "decode" thread. That thread's handler takes each frame as
 * the byte array in obj, with width in arg1 and height in arg2, and answers with a success or
 * failure message back on the main thread. Success hands the result to the activity and ends the
 * loop; failure asks the camera for another frame. The running flag, read and written on the main
 * thread, stops the loop after the first success or after quit.
 */
package com.zalrilio.hotel.barcode.zxing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalrilio.hotel.barcode.CaptureActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the decode thread: each preview frame is decoded there; a found code goes back to the
 * scanner screen, otherwise the next frame is asked for.
 */
public class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        // One reader, with its hints fixed here, is reused for every frame and is only touched on
        // the decode thread.
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The crop spans the whole frame from its top-left corner, and the image is not
                // mirrored.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
                        msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // Runs on success and failure alike, so state kept by decodeWithState never
                    // carries over into the next frame.
                    reader.reset();
                }
                if (result != null) {
                    CaptureActivityHandler.this.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
                } else {
                    CaptureActivityHandler.this.obtainMessage(DECODE_FAILED).sendToTarget();
                }
            }
        };
        // Starts the loop at once; no frame is asked for while the activity has no camera manager.
        requestFrame();
    }

    private void requestFrame() {
        if (running && activity.getCameraManager() != null) {
            activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
            activity.refreshViewfinder();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED && running) {
            // Cleared before handing over, so no further frame is requested and any later success
            // message is ignored.
            running = false;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void quit() {
        running = false;
        decodeThread.quit();
        // Replies already queued on this handler are dropped, so none reaches the activity after
        // quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
