/*
 * Holds hard-coded integer resource ids that are used in place of generated R references.
 * StringIds entries are passed to Toast.makeText as string resource ids, and LayoutIds entries are
 * passed to setContentView as layout ids. Each value must therefore equal the id of an existing
 * resource of that type in the running app, or the lookup throws Resources.NotFoundException at
 * call time. The classes contain only static constants, and nothing in them is computed.
 */
package com.lib.jicai;

public final class ResourceIds {

    /**
     * String ids; the first group holds the five that PrinterActivity uses for printer alarm
     * toasts, which Toast.makeText looks up when a status message arrives.
     */
    public static final class StringIds {

        public static final int out_of_paper = 2131689726;
        public static final int motor_high_temp_alarm = 2131689659;
        public static final int exists_paper = 2131689575;
        public static final int printer_high_temp_alarm = 2131689807;
        public static final int printer_is_working = 2131689808;


        /**
         * Further string ids kept alongside the alarm ones; being fixed literals, they must be
         * changed by hand together with the resources they point to.
         */
        public static final int exit = 2131689576;
        public static final int loop_print_test = 2131689619;
        public static final int motor_idling = 2131689660;
        public static final int print_Multithread_test = 2131689781;
        public static final int print_baidu_bill = 2131689782;
        public static final int print_barcode = 2131689783;
        public static final int print_black_block = 2131689784;
        public static final int print_char = 2131689785;
        public static final int print_commond_input = 2131689786;
        public static final int print_comprehensive_test = 2131689787;
        public static final int print_display = 2131689788;
        public static final int print_driver_error_test = 2131689789;
        public static final int print_elemo_bill = 2131689790;
        public static final int print_english = 2131689791;
        public static final int print_init = 2131689792;
        public static final int print_koubei_bill = 2131689793;
        public static final int print_meituan_bill = 2131689794;
        public static final int print_multi_content_test = 2131689795;
        public static final int print_picture = 2131689796;
        public static final int print_qrcode = 2131689797;
        public static final int print_query_length = 2131689798;
        public static final int print_self_check = 2131689799;
        public static final int print_sunmi_mode = 2131689800;
        public static final int print_table = 2131689801;
        public static final int print_text = 2131689802;
        public static final int print_three_lines = 2131689803;
        public static final int print_wave_test = 2131689804;

        public static final int printer_exception = 2131689806;
        public static final int printer_run_paper_lines = 2131689809;

        public static final int reset_motor_high_temp_status = 2131689815;
        public static final int status_bar_notification_info_overflow = 2131689836;
        public static final int switch_mode = 2131689865;
        public static final int unknown_error = 2131689878;
    }

    /**
     * Layout ids; activity_ipos_printer_layout is the one PrinterActivity inflates in onCreate.
     */
    public static final class LayoutIds {

        /**
         * Passed to setContentView before any window flag, handler or binding is set up, so a
         * wrong value ends onCreate with an exception before printing starts.
         */
        public static final int activity_ipos_printer_layout = 2131427372;

        /**
         * Other layout ids, each a fixed literal that must match the resource table it refers to.
         */
        public static final int notification_action = 2131427529;
        public static final int notification_action_tombstone = 2131427530;
        public static final int notification_media_action = 2131427531;
        public static final int notification_media_cancel_action = 2131427532;
        public static final int notification_template_big_media = 2131427533;
        public static final int notification_template_big_media_custom = 2131427534;
        public static final int notification_template_big_media_narrow = 2131427535;
        public static final int notification_template_big_media_narrow_custom = 2131427536;
        public static final int notification_template_custom_big = 2131427537;
        public static final int notification_template_icon_group = 2131427538;
        public static final int notification_template_lines_media = 2131427539;
        public static final int notification_template_media = 2131427540;
        public static final int notification_template_media_custom = 2131427541;
        public static final int notification_template_part_chronometer = 2131427542;
        public static final int notification_template_part_time = 2131427543;

        public static final int activity_ipos_printer_test_demo = 2131427373;
    }
}
