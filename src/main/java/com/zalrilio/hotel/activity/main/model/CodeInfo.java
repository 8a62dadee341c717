/*
 * Plain holder for a code with its name, description, unit and remark strings.
 */
package com.zalrilio.hotel.activity.main.model;

public class CodeInfo {

    public String code;
    public String name;
    public String description;
    public String unit;
    public String remark;

}
