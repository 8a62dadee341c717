/*
 * Maps request failure categories and HTTP status codes to fixed user-facing messages held in a
 * static table filled once at class load. getMessage picks by the type argument first and falls
 * back to status-code ranges only when type is none of 1, 2 or 4.
 */
package com.zalrilio.hotel.utils;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 错误简要提示
 */
public final class ErrorMessages {
    private static HashMap<String, String> messages = new HashMap<String, String>();

    static{
        initMessages();
    }

    private static void initMessages(){
        messages.put("2", "服务器请求超时，请稍后再试(TaiU_1001)");
        messages.put("4", "没有网络连接，检查网络后再试吧（TaiU_001）");
        messages.put("4XX", "当前访问人数过多，请您稍后再试（TU_");
        messages.put("404", "抱歉，系统出了一点小问题，请您稍后再试（TU_404）");
        messages.put("5XX", "抱歉，系统出了一点小问题，请您稍后再试（TU_500）");
        messages.put("1", "抱歉，系统出了一点小问题，请您稍后再试（TU_600）");

        /**
         * 本地提示
         */
        messages.put("-1", "系统出了一点问题，请稍后再试（LocalTU_100）");
    }


    /**
     * @param retcode
     * @return
     */
    public static String getMessage(int retcode, int type) {
        String str = null;
        // Type overrides retcode: 1, 4 and 2 each give a fixed message whatever the status code.
        if(type == 1){
            str = messages.get("1");
        }
        else if (type == 4) {
            str = messages.get("4");
        }
        else if(type == 2){
            str = messages.get("2");

        }else {
            if (retcode == 404) {
                str = messages.get("404");
            }
            else if (retcode >= 400 && retcode < 500) {
                // The 4XX entry ends mid-parenthesis, so the code and closing bracket are
                // appended: retcode 429 yields a message ending in TU_429 and a closing
                // parenthesis.
                str = messages.get("4XX")+retcode+"）";
            }
            else if (retcode >= 500 && retcode < 600) {
                str = messages.get("5XX");
            }
            else {
                str = messages.get("-1");
            }
        }

        if(TextUtils.isEmpty(str)){
            str = "系统出了一点问题，请稍后再试（LocalTU_100）";
        }

        return str;
    }
}
