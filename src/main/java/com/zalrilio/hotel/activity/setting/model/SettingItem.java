/*
 * Holds one settings row: its type, display name and on/off state.
 */
package com.zalrilio.hotel.activity.setting.model;

public class SettingItem {
    public int type;
    public String name; //名称
    public boolean enabled;//开关设置用来区分是否打开
}
