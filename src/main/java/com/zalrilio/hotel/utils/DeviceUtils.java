package com.zalrilio.hotel.utils;

import android.content.Context;
import android.provider.Settings;

import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrPaymethod;
import com.zalrilio.hotel.db.model.Tr_paymethod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The POS brand chosen in the settings, the ids this device is known by, and the pay methods it
 * offers.
 */
public class DeviceUtils {

    public enum DeviceType {
        LKL("拉卡拉"), LCSW("扫呗"), JICAI("集财"), LIANDI_A8("联迪A8"), XDL("新大陆"), SUNMI("商米"), OTHER("其他");

        private final String type;

        DeviceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** The saved brand (sp_save_equipment_type); OTHER when none is saved. */
    public static DeviceType getDeviceType() {
        String saved = TaiUSP.getInstance().getPreferencesVal("sp_save_equipment_type", "");
        for (DeviceType type : DeviceType.values()) {
            if (type.getType().equals(saved)) {
                return type;
            }
        }
        return DeviceType.OTHER;
    }

    /** This install's id, made once and kept. */
    public static String getUid() {
        String uid = TaiUSP.getInstance().getPreferencesVal("sp_device_uid", "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString().replace("-", "");
            TaiUSP.getInstance().putPreferencesVal("sp_device_uid", uid);
        }
        return uid;
    }

    /** The device's own id. */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The pay methods that the pay-type settings switch: isOpen as switched on (sp_pay_type_*),
     * isEnable when the server's pay methods hold the type (bank card and POS scan need a POS brand).
     */
    public static List<Tr_paymethod> getPayMethods() {
        EnumPayType[] types = {EnumPayType.UNION_PAY, EnumPayType.POS_SCAN_PAY, EnumPayType.WECHATPAY_PAY,
                EnumPayType.ALI_PAY, EnumPayType.MEMBER_CARD_PAY, EnumPayType.CLOUD_MEMBER_PAY, EnumPayType.CLOUD_MEMBER_COIN_PAY};
        String[] keys = {"sp_pay_type_union", "sp_pay_type_scan", "sp_pay_type_wechat", "sp_pay_type_alipay",
                "sp_pay_type_member_card", "sp_pay_type_clound_member", "sp_pay_type_clound_member_coin"};
        List<String> served = new ArrayList<>();
        List<Tr_paymethod> rows = new DaoTrPaymethod().queryAll();
        if (rows != null) {
            for (Tr_paymethod row : rows) {
                served.add(row.c_paymethod);
            }
        }
        boolean posDevice = getDeviceType() != DeviceType.OTHER;
        List<Tr_paymethod> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            Tr_paymethod method = new Tr_paymethod();
            method.enumPayType = types[i];
            method.c_paymethod = types[i].getType();
            method.payId = i;
            method.isOpen = TaiUSP.getInstance().getPreferencesVal(keys[i], false);
            method.isEnable = served.contains(types[i].getType()) && (i >= 2 || posDevice);
            list.add(method);
        }
        return list;
    }
}
