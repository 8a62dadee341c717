/*
 * Exercises the About screen. Covered here are its version line and the update check against the
 * test server, plus two paths that offer no in-app update: an empty version reply and a stored
 * device type. The tests also cover the APK download through DownloadManager, the call and website
 * links, the log upload and its failure path, and the tool page revealed by a long press on the
 * logo. Three preferences are saved before each test and written back after it, and the device
 * type is cleared so every test starts from the default path.
 */
package com.zalrilio.hotel.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import com.lib.volley.net.model.NetResponse;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUWebviewActivty;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.log.LogPaths;
import com.zalrilio.hotel.task.VersionCheckRequest;
import com.zalrilio.hotel.update.UpdateDialog;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The About screen and the hidden tool page behind its logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** TaiUSP keeps one preferences object for the whole JVM, so what a test changes is put back. */
    private static final String[] KEYS = {"sp_save_equipment_type", "SP_PERSONAL_SETTING_FOR_NET_TYPE", "SP_NET_SETTING_IP"};
    /**
     * Holds the saved values index for index with KEYS. An unset key saves as null, and
     * restorePrefs writes that null back.
     */
    private final String[] saved = new String[KEYS.length];

    @Before
    public void savePrefs() {
        for (int i = 0; i < KEYS.length; i++) {
            saved[i] = TaiUSP.getInstance().getPreferencesVal(KEYS[i], (String) null);
        }
        // Only posBrandsAreSentToTheAppStore sets a device type; every other test runs with none
        // stored.
        TaiUSP.getInstance().putPreferencesVal("sp_save_equipment_type", (String) null);
    }

    @After
    public void restorePrefs() {
        for (int i = 0; i < KEYS.length; i++) {
            TaiUSP.getInstance().putPreferencesVal(KEYS[i], saved[i]);
        }
    }

    /**
     * Each call builds and resumes a new About screen, so no test sees state left on a screen from
     * another.
     */
    private static AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void versionIsShownAndTheServerOffersTheUpdate() {
        // pointAtServer aims the app's network settings at the test server, and appVersion 99 is
        // the version that server reports back.
        TestEnv.pointAtServer();
        TestEnv.server().state().appVersion = "99";
        try {
            AboutActivity screen = open();
            assertEquals("版本号" + AppInfoUtils.getVersionName(screen, true),
                    ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
            screen.findViewById(R.id.tv_update).performClick();
            // The version check is asynchronous, so the test polls until the newest dialog is an
            // UpdateDialog.
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The later button is hidden, so this update is offered with no way to put it off.
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        } finally {
            // Reset in finally so that other tests on the shared server get no version reply from
            // this one.
            TestEnv.server().state().appVersion = null;
        }
    }

    @Test
    public void anEmptyVersionReplyOffersNoUpdate() {
        AboutActivity screen = open();
        // The request is given priority 35 and passed, with an empty body and status 200, straight
        // to onTaskResult without any network call.
        VersionCheckRequest request = new VersionCheckRequest();
        request.setPriority(35);
        screen.onTaskResult(request, NetResponse.success("", 200));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void posBrandsAreSentToTheAppStore() {
        // With a device type stored, the download row is hidden and the update tap ends in a toast
        // that points to the app store.
        TaiUSP.getInstance().putPreferencesVal("sp_save_equipment_type", "拉卡拉");
        AboutActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_download).getVisibility());
        screen.findViewById(R.id.tv_update).performClick();
        assertEquals("检查到新版本升级，请到应用商店搜\"云帆\"更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkIsDownloadedByTheDownloadManager() {
        AboutActivity screen = open();
        screen.findViewById(R.id.tv_download).performClick();
        // Confirming the alert starts the download, and idling the main looper lets posted work
        // run before the DownloadManager shadow is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Exactly one request was queued, and its URI ends with the APK's file name.
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getUri().toString().endsWith("TSM-POS.apk"));
    }

    @Test
    public void callAndWebsite() {
        // CALL_PHONE is granted so that the phone tap can start ACTION_CALL directly; the
        // assertion checks that action and the tel: number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AboutActivity screen = open();
        screen.findViewById(R.id.tv_tel).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + screen.getString(R.string.about_company_phone), call.getDataString());

        screen.findViewById(R.id.tv_website).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        // The website intent is built into the web view screen to check which URL its WebView
        // actually loaded.
        TaiUWebviewActivty page = Robolectric.buildActivity(TaiUWebviewActivty.class, web).setup().get();
        assertEquals(screen.getString(R.string.about_company_website),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logFileIsUploadedToTheServer() throws Exception {
        TestEnv.pointAtServer();
        File log = new File(LogPaths.getLogDir() + LogPaths.getLogFileName());
        // A nanoTime-stamped line makes this test's entry unique, so the upload can be told apart
        // from older log content.
        String line = "upload " + System.nanoTime();
        LogUtils.error(this, line);
        // A throwable is logged as its tag, exception class and message, followed by stack lines
        // that start with a tab and "at", which the second assertion matches.
        LogUtils.error("Printer", new IllegalStateException("paper out"));

        open().findViewById(R.id.tv_ftp_upload).performClick();
        // The log file is gone after a successful upload, so its disappearance marks the end of
        // the upload; the server keeps the sent bytes under the file's name.
        TestEnv.waitFor(() -> !log.exists());
        String sent = new String(TestEnv.server().state().logs.get(LogPaths.getLogFileName()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains(" AboutTest " + line + "\n"));
        assertTrue(sent, sent.contains(" Printer java.lang.IllegalStateException: paper out\n\tat "));
    }

    @Test
    public void logFileIsKeptWhenTheUploadFails() throws Exception {
        AboutActivity screen = open();
        screen.findViewById(R.id.tv_ftp_upload).performClick();
        // The first tap expects no log file to exist yet and only shows a toast.
        assertEquals("暂无日志文件！", ShadowToast.getTextOfLatestToast());

        // No server address set: the upload cannot be sent.
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", "");
        File log = new File(LogPaths.getLogDir() + LogPaths.getLogFileName());
        log.getParentFile().mkdirs();
        // A small file is written so that the second tap gets past the no-file check to the send
        // itself, which fails because the address is empty.
        Files.write(log.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.tv_ftp_upload).performClick();
        TestEnv.waitFor(() -> "上传日志失败,请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the file must still exist, so its content is not lost.
        assertTrue(log.exists());
    }

    @Test
    public void hiddenToolPageSwitchesSchemeAndOpensAUrl() {
        AboutActivity about = open();
        View tool = about.findViewById(R.id.ll_tool);
        assertEquals(View.GONE, tool.getVisibility());
        // A long press on the logo makes the hidden tool row visible; before that it is GONE.
        about.findViewById(R.id.tv_logo).performLongClick();
        assertEquals(View.VISIBLE, tool.getVisibility());
        tool.performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();

        ToolTestActivity screen = Robolectric.buildActivity(ToolTestActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_net_type).performClick();
        // Tapping the https row in the scheme dialog stores https and also updates the label on
        // the tool screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_https).performClick();
        assertEquals("https", TaiUSP.getInstance().getPreferencesVal("SP_PERSONAL_SETTING_FOR_NET_TYPE", ""));
        assertEquals("https", ((TextView) screen.findViewById(R.id.tv_net_type)).getText().toString());

        EditText website = screen.findViewById(R.id.tv_website);
        website.setText("http://127.0.0.1/menu");
        // A click on the URL field opens the web view screen with the typed text in the
        // INTENT_FOR_WEBVIEW_URL extra.
        website.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaiUWebviewActivty.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/menu", web.getStringExtra("INTENT_FOR_WEBVIEW_URL"));
    }
}
