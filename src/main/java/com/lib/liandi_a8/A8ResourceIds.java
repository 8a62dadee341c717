/*
 * Holds int layout identifiers that are passed to setContentView, such as activity_a8_printer in
 * A8PrinterActivity.
 */
package com.lib.liandi_a8;

public final class A8ResourceIds {



    public static final class LayoutIds {

        /**
         * These are fixed literals, so they must match the resource ids generated for the app, or
         * setContentView will load the wrong layout or fail.
         */
        public static final int activity_main = 2131427377;
        public static final int activity_a8_printer = 2131427356;
        public static final int activity_a8_stripecard_layout = 2131427357;

        public static final int printer = 2131427552;
        public static final int inner_scanner = 2131427462;
        public static final int scanner = 2131427555;
        public static final int rf_card = 2131427554;
        public static final int contact_ic_card = 2131427407;
        public static final int mag_card = 2131427492;
        public static final int modem = 2131427496;
        public static final int cashbox = 2131427404;
        public static final int serial_port = 2131427561;

    }
}
