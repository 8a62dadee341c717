package com.zalrilio.hotel.activity.setting.model;

/**
 * The version reply: one field for each tag of its XML.
 */
public class VersionInfo {
    public String app;
    public String verName;
    public String ver;
    public String updateTime;
    public String fileName;
    public String downUrl;
    public String content;
}
