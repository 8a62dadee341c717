package com.zalrilio.hotel.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test side of the simulated terminal: the POS brand as the settings save it, and the vendors'
 * device services installed the way the app finds and binds them.
 */
public final class PosTerminal {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private PosTerminal() {
    }

    /** Starts a screen (created, started, resumed); closeAll() destroys it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens open() started, so none stays on EventBus for later tests, and puts the
     * settings the POS tests change back to their defaults (the app's preferences outlive a test).
     */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
        TaiUSP sp = TaiUSP.getInstance();
        sp.putPreferencesVal("sp_save_equipment_type", "");
        sp.putPreferencesVal("sp_print_type", 0);
        sp.putPreferencesVal("sp_pay_type_union", false);
        sp.putPreferencesVal("sp_pay_type_scan", false);
    }

    /** What SDKTypeActivity saves when a POS brand is picked. */
    public static void choose(DeviceType type) {
        TaiUSP.getInstance().putPreferencesVal("sp_save_equipment_type", type.getType());
    }

    /** Installs the Lakala device service (action lkl_cloudpos_mid_service). */
    public static void installLakala() {
        installByAction("lkl_cloudpos_mid_service", new ComponentName("com.lkl.mid", "com.lkl.mid.MidService"),
                new com.velrorio.cloudpos.aidl.a_2.Device());
    }

    /** Installs the Newland device service (action nld_cloudpos_device_service). */
    public static void installNewland() {
        installByAction("nld_cloudpos_device_service", new ComponentName("com.newland.device", "com.newland.device.DeviceService"),
                new com.welvovan.cloudpos.aidl.a_2.Device());
    }

    /** Installs the Jicai printer service, bound by package and action. */
    public static void installJicai() {
        String pkg = "com.iposprinter.iposprinterservice";
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(pkg).setAction(pkg + ".IPosPrintService"),
                new ComponentName(pkg, pkg + ".IPosPrinterService"), new com.printer.service.PrinterService.Device());
    }

    private static void installByAction(String action, ComponentName cn, IBinder service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(action));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(cn), cn, service);
    }

    /**
     * Lets the main looper's clock run on (delayed starts, device callbacks) while worker threads
     * work, until cond holds; fails after about 10 s.
     */
    public static void runUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
