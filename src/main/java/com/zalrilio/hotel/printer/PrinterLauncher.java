/*
 * Starts the printing activity that matches the device type. It hands that activity the text to
 * print, and for some devices QR codes with closing tips, as string extras under keys specific to
 * each device. Both methods compare the type against four known values; any other value, including
 * null, starts nothing and reports nothing.
 */
package com.zalrilio.hotel.printer;

import android.content.Context;
import android.content.Intent;

import com.lib.jicai.PrinterActivity;
import com.lib.liandi_a8.A8PrinterActivity;
import com.lib.newland.NewlandPrinterActivity;
import com.sunmi.printer.SunmiPrinterActivity;
import com.zalrilio.hotel.utils.DeviceUtils;

public class PrinterLauncher {
    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context. No flag is added here, so callers pass an Activity context.
     */
    public static void startPrinter(Context context, String printData, DeviceUtils.DeviceType deviceType) {
        if(deviceType == DeviceUtils.DeviceType.LIANDI_A8) {
            Intent anintent = new Intent(context, A8PrinterActivity.class);
            anintent.putExtra("A8_PRINTER_DATA", printData);
            context.startActivity(anintent);
        } else if(deviceType == DeviceUtils.DeviceType.JICAI) {
            Intent jcintent = new Intent(context, PrinterActivity.class);
            jcintent.putExtra("JICAI_PRINTER_DATA", printData);
            context.startActivity(jcintent);
        } else if(deviceType == DeviceUtils.DeviceType.XDL) {
            Intent ndlintent = new Intent(context, NewlandPrinterActivity.class);
            ndlintent.putExtra("NDL_PRINTER_DATA", printData);
            context.startActivity(ndlintent);
        } else if(deviceType == DeviceUtils.DeviceType.SUNMI) {
            Intent sunmIntent = new Intent(context, SunmiPrinterActivity.class);
            sunmIntent.putExtra("SUNMI_PRINTER_DATA", printData);
            context.startActivity(sunmIntent);
        }
    }

    /**
     * Only LIANDI_A8 and SUNMI receive the QR codes and end tips. For JICAI and XDL this behaves
     * exactly like startPrinter and drops the other four arguments.
     */
    public static void startPrinterWithQr(Context context, String printData, String qrcode1, String endtips1, String qrcode2, String endtips2, DeviceUtils.DeviceType deviceType) {
        if(deviceType == DeviceUtils.DeviceType.LIANDI_A8) {
            Intent anintent = new Intent(context, A8PrinterActivity.class);
            anintent.putExtra("A8_PRINTER_DATA", printData);
            // The A8 keys put an underscore before the digit and the Sunmi keys below do not, so
            // the two sets cannot share key constants.
            anintent.putExtra("A8_PRINTER_QRDATA_1", qrcode1);
            anintent.putExtra("A8_PRINTER_ENDTIPS_1", endtips1);
            anintent.putExtra("A8_PRINTER_QRDATA_2", qrcode2);
            anintent.putExtra("A8_PRINTER_ENDTIPS_2", endtips2);
            context.startActivity(anintent);
        } else if(deviceType == DeviceUtils.DeviceType.JICAI) {
            Intent jcintent = new Intent(context, PrinterActivity.class);
            jcintent.putExtra("JICAI_PRINTER_DATA", printData);
            context.startActivity(jcintent);
        } else if(deviceType == DeviceUtils.DeviceType.XDL) {
            Intent ndlintent = new Intent(context, NewlandPrinterActivity.class);
            ndlintent.putExtra("NDL_PRINTER_DATA", printData);
            context.startActivity(ndlintent);
        } else if(deviceType == DeviceUtils.DeviceType.SUNMI) {
            Intent sunmIntent = new Intent(context, SunmiPrinterActivity.class);
            sunmIntent.putExtra("SUNMI_PRINTER_DATA", printData);
            sunmIntent.putExtra("SUNMI_PRINTER_QRDATA1", qrcode1);
            sunmIntent.putExtra("SUNMI_PRINTER_ENDTIPS1", endtips1);
            sunmIntent.putExtra("SUNMI_PRINTER_QRDATA2", qrcode2);
            sunmIntent.putExtra("SUNMI_PRINTER_ENDTIPS2", endtips2);
            context.startActivity(sunmIntent);
        }
    }
}
