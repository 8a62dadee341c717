/*
 * Covers the settings menu's navigation and the screens behind it. These are the POS brand choice,
 * the personal ordering options that OrderSettings reads, the server switch list, and the reset
 * that clears login data and restarts the app. Before each test the six listed preferences are
 * saved, the first four are cleared to their defaults and single-modify is set to true; after each
 * test all of them are written back. choose drives the bottom dialogs that the choice rows open.
 */
package com.zalrilio.hotel.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.login.DeviceTypeActivity;
import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.OrderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings menu and the settings screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** TaiUSP keeps one preferences object for the whole JVM, so what a test changes is put back. */
    private static final String[] KEYS = {"sp_save_equipment_type", "personal_setting_for_order_page_type",
            "personal_setting_for_order_is_dialog", "personal_setting_for_order_keyboard_type", "sp_login_name", "sp_pos"};
    /**
     * Holds the saved values by KEYS index. Only the first four keys are cleared; the login name
     * and POS id stay set until the reset test clears them, and restorePrefs then puts them back.
     */
    private final String[] saved = new String[KEYS.length];
    /**
     * sp_add_is_single_modify holds a boolean, so it is saved apart from the string keys.
     */
    private boolean savedSingleModify;

    @Before
    public void savePrefs() {
        TaiUSP sp = TaiUSP.getInstance();
        for (int i = 0; i < KEYS.length; i++) {
            saved[i] = sp.getPreferencesVal(KEYS[i], (String) null);
        }
        // Indexes 0 to 3 are the device type and the three personal ordering settings.
        for (int i = 0; i < 4; i++) {
            sp.putPreferencesVal(KEYS[i], (String) null); // start from the defaults
        }
        savedSingleModify = sp.getPreferencesVal("sp_add_is_single_modify", true);
        // true is the state personalSettingsAreTheOnesOrderingReads expects before it clicks the
        // checkbox.
        sp.putPreferencesVal("sp_add_is_single_modify", true);
    }

    @After
    public void restorePrefs() {
        for (int i = 0; i < KEYS.length; i++) {
            TaiUSP.getInstance().putPreferencesVal(KEYS[i], saved[i]);
        }
        // The boolean is written back separately because KEYS holds only the string settings.
        TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", savedSingleModify);
    }

    /** Clicks a row, then the choice with the given id in the bottom dialog the row opened. */
    private static void choose(Activity screen, int row, int choice) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        // Every choice must close its dialog, so a choice that leaves the dialog open fails here.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.ll_personal_setting, R.id.ll_device_type, R.id.ll_printer, R.id.ll_network,
                R.id.ll_sdk_type, R.id.ll_sys_data_search, R.id.ll_about};
        Class<?>[] screens = {PersonalSetting.class, DeviceTypeActivity.class, PrintTypeActivity.class,
                NetTypeActivity.class, SDKTypeActivity.class, SysDataSearchActivity.class, AboutActivity.class};
        // rows and screens are paired by index. Each click's started intent is read, which removes
        // it, before the next click.
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void posBrandIsChosenAndSaved() {
        SDKTypeActivity screen = Robolectric.buildActivity(SDKTypeActivity.class).setup().get();
        choose(screen, R.id.ll_sdk_print_type, R.id.ll_pos_type_sunmi);
        // Choosing the print brand is reflected both in DeviceUtils and in the print-type label.
        assertEquals(DeviceUtils.DeviceType.SUNMI, DeviceUtils.getDeviceType());
        assertEquals("商米", ((TextView) screen.findViewById(R.id.tv_sdk_print_type)).getText().toString());
        // The card-type label still shows its other option after a print-brand choice.
        assertEquals("其他", ((TextView) screen.findViewById(R.id.tv_sdk_card_type)).getText().toString());
    }

    @Test
    public void personalSettingsAreTheOnesOrderingReads() {
        PersonalSetting screen = Robolectric.buildActivity(PersonalSetting.class).setup().get();
        // With the page-type key cleared, OrderSettings reports 0; choosing the grid row makes it
        // report 2.
        assertEquals(0, OrderSettings.getOrderPageType());
        choose(screen, R.id.ll_order_page_type, R.id.ll_order_page_grid);
        assertEquals(2, OrderSettings.getOrderPageType());
        choose(screen, R.id.ll_order_is_dialog, R.id.ll_order_not_detail);
        // The not-detail choice makes OrderSettings report dialog type 2.
        assertEquals(2, OrderSettings.getOrderDialogType());
        choose(screen, R.id.ll_keyboard_type, R.id.ll_keyboard_type_py);
        assertEquals("拼音", TaiUSP.getInstance().getPreferencesVal("personal_setting_for_order_keyboard_type", ""));
        assertEquals("拼音", ((TextView) screen.findViewById(R.id.tv_keyboard_type)).getText().toString());
        CheckBox singleModify = screen.findViewById(R.id.cb_single_modify);
        assertTrue(singleModify.isChecked());
        // Clicking the checkbox stores the new state at once; there is no separate save step.
        singleModify.performClick();
        assertFalse(TaiUSP.getInstance().getPreferencesVal("sp_add_is_single_modify", true));

        // Opened again, the screen shows what is stored.
        PersonalSetting again = Robolectric.buildActivity(PersonalSetting.class).setup().get();
        // The reopened screen reads the stored grid choice back as its label, and the checkbox as
        // unchecked.
        assertEquals("九宫格", ((TextView) again.findViewById(R.id.tv_order_page_type)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_single_modify)).isChecked());
    }

    @Test
    public void serverSwitchesAreListed() {
        TestEnv.syncMasterData();
        SysDataSearchActivity screen = Robolectric.buildActivity(SysDataSearchActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_sysdata);
        // Every stored system-data row is listed, and the loop looks for one known switch with its
        // expected value.
        assertEquals(new DaoTrSysdata().queryAll().size(), list.getAdapter().getCount());
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Tr_sysdata row = (Tr_sysdata) list.getAdapter().getItem(i);
            // |= keeps found true once any row matches, so a match anywhere in the list is enough.
            found |= "买单后启用台号打扫状态".equals(row.c_id) && "是".equals(row.c_value);
        }
        assertTrue(found);
    }

    @Test
    public void resetClearsLoginAndLocalDataAndGoesBackToTheStart() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.ll_reset).performClick();
        // Confirming the reset dialog clears the login name and POS id, empties the local data and
        // starts the launcher screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();

        assertEquals("", TaiUSP.getInstance().getPreferencesVal("sp_login_name", "x"));
        assertEquals("", TaiUSP.getInstance().getPreferencesVal("sp_pos", "x"));
        // checkLocalDBIsException returns true once the reset has emptied the local database.
        assertTrue(TaiUDBOper.checkLocalDBIsException());
        Intent start = shadowOf(screen).getNextStartedActivity();
        // The restart intent targets the same component as the app's launch intent, and the
        // settings screen finishes.
        assertEquals(screen.getPackageManager().getLaunchIntentForPackage(screen.getPackageName()).getComponent(),
                start.getComponent());
        assertTrue(screen.isFinishing());
        // The database helper lives as long as the JVM: the tests after this one get their data back.
        TestEnv.syncMasterData();
    }
}
