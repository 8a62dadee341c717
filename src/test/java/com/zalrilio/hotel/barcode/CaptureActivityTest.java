/*
 * Drives the barcode scanner screen under Robolectric. A test starts it through CaptureLauncher
 * from a plain host activity, fires the preview surface's callbacks by hand, then feeds it one
 * synthetic QR preview frame, clicks its lamp, or runs the main looper's clock. Decoded results
 * come back over the default EventBus, where the test instance registers itself and collects each
 * EventMessage in posted. Registration is undone in finally, so a failing test leaves no
 * subscriber behind for later tests.
 */
package com.zalrilio.hotel.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrilio.hotel.CaptureLauncher;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Filled by onEvent in delivery order; the decode test reads only the first element, so it
     * must register before the frame is shown.
     */
    public final List<EventMessage> posted = new ArrayList<>();

    /**
     * EventBus finds this subscriber by its onEvent name and EventMessage parameter once the
     * instance is registered.
     */
    public void onEvent(EventMessage message) {
        posted.add(message);
    }

    /** Opens the scanner as CaptureLauncher does from a screen, with its surface ready. */
    static CaptureActivity openScanner(Activity from, int scanType) {
        CaptureLauncher.getInstance(from).startScan(scanType);
        return scannerStartedBy(from);
    }

    /** The scanner screen that from has just started, opened with its surface ready. */
    public static CaptureActivity scannerStartedBy(Activity from) {
        // Every media player gets a duration of 100 ms and no preparation delay, so any sound the
        // scanner prepares can load without real media behind it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Takes the intent the launcher queued on the host off the queue, so whatever extras
        // startScan put on it reach the scanner built next.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs create, start, resume and visible, so the layout and its preview view exist
        // once it returns.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity scanner = controller.get();
        SurfaceView surface = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // told surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** Hands the camera one preview frame whose luminance holds a QR code of text, and lets it decode. */
    public static void showQrCode(CaptureActivity scanner, String text) throws Exception {
        // The camera is held in a private field of the camera manager and is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the preview's full size, so each matrix cell maps to exactly one
        // frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // YUV 4:2:0 sized buffer: width*height luminance bytes followed by half as many chroma
        // bytes, which stay zero. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0 and light ones 255. The cast stores 255 as -1,
                // which reads back as 255 once masked as unsigned.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame as though the camera produced it. Decoding may finish on another
        // thread, which is why the loop below both idles the main looper and sleeps.
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls for up to 10 s. On timeout it returns silently and leaves the caller's isFinishing
        // assertion to fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aDecodedFrameIsPostedWithItsScanTypeAndClosesTheScanner() throws Exception {
        // Registered before the scanner opens, so the posted result cannot be missed.
        EventBus.getDefault().register(this);
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The scan type passed to startScan is expected back as the event's id.
            CaptureActivity scanner = openScanner(from, 4977);
            showQrCode(scanner, "Q20261216");
            assertTrue(scanner.isFinishing());
            assertEquals(4977, posted.get(0).id);
            assertEquals("Q20261216", posted.get(0).data);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theLampSwitchesTheTorch() {
        CaptureActivity scanner = openScanner(Robolectric.buildActivity(Activity.class).setup().get(), 288);
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        scanner.findViewById(R.id.scan_flash_lamp).performClick();
        // Reads the flash mode back from the camera, so this checks what the lamp click set on the
        // camera itself.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @Test
    public void theScannerClosesAfterIdleTime() {
        CaptureActivity scanner = openScanner(Robolectric.buildActivity(Activity.class).setup().get(), 281);
        // Advances the fake main-looper clock by five minutes without real waiting, so any delayed
        // close the screen scheduled within that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(scanner.isFinishing());
    }
}
