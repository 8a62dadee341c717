/*
 * Three codes, each carrying the one-letter string that getType returns.
 */
package com.zalrilio.hotel.activity.main.pay;

public enum  EnumCodeType {
    CODE_S("S"),
    CODE_R("R"),
    CODE_K("K");

    private final String type;

    EnumCodeType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
