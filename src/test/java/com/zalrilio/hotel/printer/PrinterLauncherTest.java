/*
 * These tests start each vendor's printer screen through PrinterLauncher from a plain Robolectric
 * activity, then open the started screen with PosTerminal and check the PosDevice print log and
 * the latest toast. Each test picks a vendor with PosTerminal.choose before calling
 * PrinterLauncher and passes DeviceUtils.getDeviceType() along; the Newland and Jicai tests
 * install their service first. PosDevice state is static, so it is reset before every test.
 */
package com.zalrilio.hotel.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalrilio.hotel.pos.PosTerminal;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pos.device.PosDevice;

/** A receipt printed through PrinterLauncher on each vendor's printer screen and its stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterLauncherTest {

    /**
     * Three lines joined by CRLF, so each vendor's handling of "\r\n" shows in the log: Newland
     * splits it, Jicai drops the "\r" and Landi and Sunmi keep it whole.
     */
    private static final String RECEIPT = "星辰演示餐厅\r\n台号: A01\r\n合计: 88.00";

    private Activity screen;

    @Before
    public void setUp() {
        // Without this the print log, the paper flag and any card carry over from earlier tests.
        PosDevice.reset();
        // The launching activity; its shadow records the intent PrinterLauncher starts.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PosTerminal.closeAll();
    }

    /** Opens the printer screen PrinterLauncher started and runs it until it closes itself (or reports). */
    private Activity printOnStartedScreen(boolean expectClose) throws Exception {
        // Robolectric gives null when nothing was started, and the next line then throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity printer = PosTerminal.open(cls, intent);
        // Tests where the screen finishes pass true; those where it stays open or cannot connect
        // wait for a toast instead.
        if (expectClose) {
            PosTerminal.runUntil(printer::isFinishing);
        } else {
            PosTerminal.runUntil(() -> ShadowToast.getLatestToast() != null);
        }
        return printer;
    }

    @Test
    public void landiA8PrintsTextQrCodesAndTips() throws Exception {
        // Must come before the launcher call, whose last argument reads the chosen type.
        PosTerminal.choose(DeviceType.LIANDI_A8);
        PrinterLauncher.startPrinterWithQr(screen, RECEIPT, "https://pay.example/mf", "扫码买单",
                "https://pay.example/tg", "扫码团购", DeviceUtils.getDeviceType());
        printOnStartedScreen(true);
        // The receipt is one chunk, then each QR entry is followed by its own tip, in argument
        // order.
        assertEquals(Arrays.asList(RECEIPT, "QR:https://pay.example/mf", "扫码买单", "QR:https://pay.example/tg", "扫码团购"),
                PosDevice.printLog());
        assertEquals("打印成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landiA8OutOfPaperIsReportedAndNothingPrinted() throws Exception {
        // With no paper, the Landi printer answers onResult(ERR_OUT_OF_PAPER) and prints nothing,
        // yet the screen still finishes.
        PosDevice.setOutOfPaper(true);
        PosTerminal.choose(DeviceType.LIANDI_A8);
        PrinterLauncher.startPrinter(screen, RECEIPT, DeviceUtils.getDeviceType());
        printOnStartedScreen(true);
        assertTrue(PosDevice.printLog().isEmpty());
        assertEquals("打印失败，PRINT ERR - Paper-out, the operation is invalid this time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newlandPrintsOneLinePerCrlfLine() throws Exception {
        PosTerminal.installNewland();
        PosTerminal.choose(DeviceType.XDL);
        PrinterLauncher.startPrinter(screen, RECEIPT, DeviceUtils.getDeviceType());
        printOnStartedScreen(true);
        assertEquals(Arrays.asList("星辰演示餐厅", "台号: A01", "合计: 88.00"), PosDevice.printLog());
    }

    @Test
    public void newlandNotYetConnectedShowsTheCheckToast() throws Exception {
        PosTerminal.installNewland();
        // Robolectric then fails bindService for this action, so the screen never connects and
        // only toasts.
        shadowOf(screen.getApplication()).declareActionUnbindable("nld_cloudpos_device_service");
        PosTerminal.choose(DeviceType.XDL);
        PrinterLauncher.startPrinter(screen, RECEIPT, DeviceUtils.getDeviceType());
        printOnStartedScreen(false);
        assertEquals("请检查打印数据data和打印机状况", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sunmiPrintsTextQrCodesAndTips() throws Exception {
        PosTerminal.choose(DeviceType.SUNMI);
        PrinterLauncher.startPrinterWithQr(screen, RECEIPT, "https://pay.example/mf", "扫码买单",
                "https://pay.example/tg", "扫码团购", DeviceUtils.getDeviceType());
        printOnStartedScreen(true);
        // Bare line feeds sent by the Sunmi path are absent because PosDevice.print skips blank
        // chunks; the tips keep their surrounding "\n".
        assertEquals(Arrays.asList(RECEIPT + "\n", "QR:https://pay.example/mf", "\n扫码买单\n\n\n",
                "QR:https://pay.example/tg", "\n扫码团购\n\n\n"), PosDevice.printLog());
    }

    @Test
    public void sunmiOutOfPaperShowsTheErrorAndStaysOpen() throws Exception {
        PosDevice.setOutOfPaper(true);
        PosTerminal.choose(DeviceType.SUNMI);
        PrinterLauncher.startPrinter(screen, RECEIPT, DeviceUtils.getDeviceType());
        Activity printer = printOnStartedScreen(false);
        // 240 is PosDevice.ERR_OUT_OF_PAPER (0xF0).
        assertEquals("打印异常：out of paper，错误码：240", ShadowToast.getTextOfLatestToast());
        // Unlike the Landi case, the Sunmi screen stays open after the error.
        assertFalse(printer.isFinishing());
    }

    @Test
    public void jicaiPrintsTheTextWithoutCarriageReturns() throws Exception {
        PosTerminal.installJicai();
        PosTerminal.choose(DeviceType.JICAI);
        PrinterLauncher.startPrinter(screen, RECEIPT, DeviceUtils.getDeviceType());
        printOnStartedScreen(true);
        // One chunk with each "\r" removed and each "\n" kept.
        assertEquals(Arrays.asList("星辰演示餐厅\n台号: A01\n合计: 88.00"), PosDevice.printLog());
    }
}
