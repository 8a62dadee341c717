/*
 * Chooses and starts the card-reading screen that matches both the terminal model and the
 * configured card type. It returns early for a null or finishing activity, and shows a toast for a
 * device reported as OTHER. Otherwise it reads the IC card type from the system data table and
 * picks one of six reader activities. When from is "2", the intent also carries the
 * INTENT_M1CARD_FROM extra, so the opened screen can tag its result differently.
 */
package com.zalrilio.hotel.pos;

import android.content.Intent;

import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.activity.main.M1CardActivity;
import com.zalrilio.hotel.activity.main.StripeCardActivity;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.pos.landi_a8.A8M1CardActivity;
import com.zalrilio.hotel.pos.landi_a8.A8StripeCardActivity;
import com.zalrilio.hotel.pos.newland.XDLM1CardActivity;
import com.zalrilio.hotel.pos.newland.XDLStripeCardActivity;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

public class CardLauncher {
    /**
     * from is only compared with "2", so any other value, null included, opens the screen without
     * the extra and the reader keeps its default of -1.
     */
    public static void openCardPage(TaiUActivity activity, String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DeviceType type = DeviceUtils.getDeviceType();
        boolean unsupport = (type == DeviceType.OTHER);
        if (unsupport) {
            activity.showToast("对不起，该设备不支持会员卡支付");
            return ;
        }
        // The card type comes from stored configuration, not from the hardware. A value other than
        // the two recognised strings, null included, reaches the final else and gets the same
        // unsupported toast.
        String cardType = new DaoTrSysdata().querySystemCValue("IC卡类型");
        // Inside a recognised card type, a device type that matches none of the three branches
        // starts nothing and shows no message.
        if ("M1".equals(cardType)) {
            if (type == DeviceType.LKL) {
                Intent intent = new Intent(activity, M1CardActivity.class);
                if ("2".equals(from)) {
                    intent.putExtra("INTENT_M1CARD_FROM", 326);
                }
                activity.startActivity(intent);
            }  else if (type == DeviceType.LIANDI_A8) {
                Intent intent = new Intent(activity, A8M1CardActivity.class);
                if ("2".equals(from)) {
                    intent.putExtra("INTENT_M1CARD_FROM", 326);
                }
                activity.startActivity(intent);
            } else if (type == DeviceType.XDL) {
                Intent intent = new Intent(activity, XDLM1CardActivity.class);
                if ("2".equals(from)) {
                    intent.putExtra("INTENT_M1CARD_FROM", 326);
                }
                activity.startActivity(intent);
            }
        } else if ("磁条卡".equals(cardType)) {
            if (type == DeviceType.LKL) {
                Intent intent = new Intent(activity, StripeCardActivity.class);
                if ("2".equals(from)) {
                    // Stripe screens get 342 rather than 326 under the same extra key. The A8
                    // stripe reader only checks whether the value differs from -1.
                    intent.putExtra("INTENT_M1CARD_FROM", 342);
                }
                activity.startActivity(intent);
            } else if (type == DeviceType.LIANDI_A8) {
                Intent intent = new Intent(activity, A8StripeCardActivity.class);
                if ("2".equals(from)) {
                    intent.putExtra("INTENT_M1CARD_FROM", 342);
                }
                activity.startActivity(intent);
            }  else if (type == DeviceType.XDL) {
                Intent intent = new Intent(activity, XDLStripeCardActivity.class);
                if ("2".equals(from)) {
                    intent.putExtra("INTENT_M1CARD_FROM", 342);
                }
                activity.startActivity(intent);
            }
        } else {
            activity.showToast("对不起，该设备不支持会员卡支付");

        }
    }


}
