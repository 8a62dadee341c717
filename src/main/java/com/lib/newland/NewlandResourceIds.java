/*
 * Holds the layout id that NewlandPrinterActivity passes to setContentView.
 */
package com.lib.newland;

public final class NewlandResourceIds {

    public static final class LayoutIds {

        public static final int activity_ipos_printer_layout = 2131427372;

    }
}
