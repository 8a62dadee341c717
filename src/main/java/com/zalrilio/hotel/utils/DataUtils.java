/*
 * Static helpers that build and parse the app's text exchange formats and format numbers and text
 * for display. Parameter strings wrap each key=value pair in control characters 2 and 3, and
 * tables hold one record per CRLF line with tab-separated fields; the builders write such tables
 * with a header row, and parseTable reads them into a map of row lists. parseErrorCode and
 * parseTable both store their parameter map in a shared static field that getParsedParams returns,
 * so it must be read right after the call whose result is wanted. The numeric parsers return 0
 * instead of throwing and are reused by the builders and formatters.
 */
package com.zalrilio.hotel.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.activity.menu.model.GroupCouponDishModel;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.model.Tr_billdetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataUtils {

    /**
     * Most recent parameter map from parseErrorCode or from a result row in parseTable; each write
     * replaces the previous map, and it stays null until one of them runs.
     */
    private static LinkedHashMap<String, String> parsedParams;

    /**
     * 通过txt_params_pairs生成txt_params
     * @param txt_params_pairs
     * @return
     */
    public static String encodeParams(String title, Map<String, String> txt_params_pairs){
        // Produces an optional 'title:' prefix, then char 2, key, '=', value, char 3 for each
        // entry in the map's iteration order; title Q with {a=1, b=2} gives Q:[2]a=1[3][2]b=2[3].
        // Keys and values are written as given, with no escaping.
        StringBuilder stringBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(title)){
            stringBuilder.append(title);
            stringBuilder.append(":");
        }
        for(Map.Entry<String, String> entry : txt_params_pairs.entrySet()){
            stringBuilder.append((char)2);
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            stringBuilder.append((char)3);
        }
        return stringBuilder.toString();
    }

    /**
     * 解析返回的txt_params，
     * errcode 从 parseErrorCode 获取
     * @param txt_params
     */
    public synchronized static LinkedHashMap<String, String> parseParams(String txt_params){
        LinkedHashMap<String, String> result = null;
        // A null input yields null while an empty string yields an empty map, so callers must
        // handle both.
        if (txt_params == null) {
            return null;
        }
        else {
            result = new LinkedHashMap<String, String>();
            // Splits on the char 3 plus char 2 boundary between entries, so the first chunk keeps
            // the leading char 2 and any title, and the last keeps its trailing char 3:
            // Q:[2]a=1[3][2]b=2[3] splits into 'Q:[2]a=1' and 'b=2[3]', giving keys 'Q:[2]a' and
            // 'b' with values '1' and '2[3]'.
            String tmp[] = txt_params.split((char)3 + "" + (char)2);
            for (int i = 0; tmp != null && i < tmp.length; i++) {
                String s = tmp[i];
                // Limit 2 splits only at the first '=', so values may themselves contain '='; a
                // chunk with no '=' yields one element and is skipped below.
                String m[] = s.split("=", 2);   //容错
                if (m == null || m.length != 2)
                    continue;
                // A first-position key still carries char 2 and possibly a title prefix, so any
                // key containing char 2 then RT is stored under plain RT; other keys are stored as
                // split, and a repeated key overwrites the earlier value while keeping its
                // original position.
                if (m[0].contains((char)2 + "RT")) {
                    result.put("RT", m[1]);
                }
                else {
                    result.put(m[0], m[1]);
                }
            }
        }
        return result;
    }

    public static String parseErrorCode(String txt_params){
        // Parses the input, then replaces the shared parsedParams with the result even when it is
        // null, so a following getParsedParams sees this call's map.
        LinkedHashMap<String, String> params = parseParams(txt_params);
        if (parsedParams == null) {
            parsedParams = new LinkedHashMap<String, String>();
        }
        parsedParams = params;
        if (params != null){
            // Returns null when the map has no ERR key; the empty string is returned only for a
            // null input.
            return params.get("ERR");
        }

        return "";
    }

    public static LinkedHashMap<String, String> getParsedParams(){
        // Returns the shared map itself, not a copy, and may be null before any parse or after
        // parsing a null input.
        return parsedParams;
    }

    /**
     * 解析返回表格,成功与否，errcode 从 getParsedParams 获取
     * @param record_lines
     * @return
     */
    public synchronized static LinkedHashMap<String, List<String>> parseTable(String record_lines){
        // Null or empty text yields null rather than an empty map.
        if (TextUtils.isEmpty(record_lines)) {
            return null;
        }
        LinkedHashMap<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        // The first record decides the branch, and the two branches differ only in how many fields
        // a data row needs.
        String records[] = record_lines.split("\r\n");
        // For a tr_givecomment table a row with a single field is kept.
        if(records[0].contains("TABLE=tr_givecomment")){
            for (int i = 0; i < records.length; ++i) {
                String record = records[i];
                if (TextUtils.isEmpty(record)) {
                    continue;
                }
                // String.split drops trailing empty fields, so a record ending in tabs loses them
                // here and is padded with one empty field below.
                String fields[] = record.split("\t");
                if (fields == null) {
                    continue;
                }
                //包含RT=1的不是普通行，而是结果返回行，存入parsedParams里面
                if (fields[0].contains("RT=1")) {
                    if (parsedParams == null) {
                        parsedParams = new LinkedHashMap<>();
                    }
                    parsedParams = DataUtils.parseParams(fields[0]);
                } else if (fields != null && fields.length > 0) {
                    List<String> tmp = new ArrayList<>();
                    for (int j = 0; j < fields.length; ++j) {
                        tmp.add(fields[j]);
                    }
                    //取到最后一个如果是空，那字段就多了一个空的补上
                    if (record.endsWith("\t")) {
                        tmp.add("");
                    }
                    //key值是第一个字段 + 行的站位数
                    result.put(fields[0]+i, tmp);
                }
            }
        }else {
            for (int i = 0; i < records.length; ++i) {
                String record = records[i];
                if (TextUtils.isEmpty(record)) {
                    continue;
                }
                String fields[] = record.split("\t");
                if (fields == null) {
                    continue;
                }
                //包含RT=1的不是普通行，而是结果返回行，存入parsedParams里面
                if (fields[0].contains("RT=1")) {
                    if (parsedParams == null) {
                        parsedParams = new LinkedHashMap<>();
                    }
                    parsedParams = DataUtils.parseParams(fields[0]);
                } else if (fields != null && fields.length > 1) {
                    List<String> tmp = new ArrayList<>();
                    for (int j = 0; j < fields.length; ++j) {
                        tmp.add(fields[j]);
                    }
                    //取到最后一个如果是空，那字段就多了一个空的补上
                    if (record.endsWith("\t")) {
                        tmp.add("");
                    }
                    //key值是第一个字段 + 行的站位数
                    result.put(fields[0] + i, tmp);
                }
            }
        }

        return result;
    }

    /**
     * 安全转换到double类型
     * @param str
     * @return
     */
    public static double safeParseDouble(String str) {
        // Returns 0 for null, empty or unparseable text, logging parse errors, so a real 0 and a
        // failure look the same; Double.parseDouble ignores surrounding whitespace, so ' 1.5 '
        // gives 1.5.
        double n = 0;
        try {
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            n = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            LogUtils.error("DataUtils", e.getMessage());
        }

        return n;
    }

    /**
     * 安全转换到long类型
     * @param str
     * @return
     */
    public static long safeParseLong(String str) {
        // Same 0 fallback as safeParseDouble, but Long.parseLong accepts no whitespace or
        // decimals: ' 5' and '5.0' both give 0, as does a value beyond the long range.
        long n = 0;
        try {
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            n = Long.parseLong(str);
        } catch (NumberFormatException e) {
            LogUtils.error("DataUtils", e.getMessage());
        }

        return n;
    }

    /**
     * 安全转换到int类型
     * @param str
     * @return
     */
    public static int safeParseInt(String str) {
        // No empty check: Integer.parseInt throws NumberFormatException for null and empty input,
        // so both end in the catch and return 0 with a logged error, as does '3000000000', which
        // exceeds the int range.
        int n = 0;
        try {
            n = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            LogUtils.error("DataUtils", e.getMessage());
        }
        return n;
    }

    /**
     * 提交菜品详情
     * @param tr_billdetails
     * @return
     */
    public static String buildBillDetailsText(List<Tr_billdetail> tr_billdetails) {
        // Writes a header row of twelve column names, then one row per detail in that column
        // order; null fields become empty so every row keeps eleven tabs and lines up with the
        // header.
        StringBuilder sb = new StringBuilder();

        //自动生成table
        sb.append("c_id").append("\t")
            .append("c_desc").append("\t")
            .append("f_quant").append("\t")
            .append("f_price").append("\t")
            .append("f_priceadd").append("\t")
            .append("c_comment").append("\t")
            .append("i_std").append("\t")
            .append("c_add").append("\t")
            .append("c_givecomment").append("\t")
            .append("c_unit").append("\t")
            .append("c_class").append("\t")
            .append("i_kitchen").append("\r\n");

        //填充table中的值
        if (tr_billdetails == null || tr_billdetails.isEmpty()) {
            // A null or empty list still returns the header line alone.
            return sb.toString();
        }
        for(Tr_billdetail tr_billdetail:tr_billdetails){
            if (tr_billdetail.c_id != null) {
                sb.append(tr_billdetail.c_id);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_desc != null) {
                sb.append(tr_billdetail.c_desc);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_quant != null) {
                sb.append(tr_billdetail.f_quant);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_price != null) {
                // The f_price column carries price plus surcharge summed as doubles, so '12' and
                // '3' are written as 15.0; a null surcharge counts as 0, giving 12.0, and the raw
                // surcharge is written again in the next column.
                sb.append(DataUtils.safeParseDouble(tr_billdetail.f_price) + DataUtils.safeParseDouble(tr_billdetail.f_priceadd));
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_priceadd != null) {
                sb.append(tr_billdetail.f_priceadd);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_comment != null) {
                sb.append(tr_billdetail.c_comment);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.i_std != null) {
                sb.append(tr_billdetail.i_std);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_add != null) {
                sb.append(tr_billdetail.c_add);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_givecomment != null) {
                sb.append(tr_billdetail.c_givecomment);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_unit != null) {
                sb.append(tr_billdetail.c_unit);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_class != null) {
                sb.append(tr_billdetail.c_class);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.i_kitchen != null) {
                // The last field has no trailing tab; the row ends with CRLF instead.
                sb.append(tr_billdetail.i_kitchen);
            } else {
                sb.append("");
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }


    public static String buildBillDetailsWithNumText(List<Tr_billdetail> tr_billdetails){
        // Same layout as buildBillDetailsText plus a thirteenth i_num column; the price column is
        // again price plus surcharge.
        StringBuilder sb = new StringBuilder();
        //自动生成table
        sb.append("c_id").append("\t")
            .append("c_desc").append("\t")
            .append("f_quant").append("\t")
            .append("f_price").append("\t")
            .append("f_priceadd").append("\t")
            .append("c_comment").append("\t")
            .append("i_std").append("\t")
            .append("c_add").append("\t")
            .append("c_givecomment").append("\t")
            .append("c_unit").append("\t")
            .append("c_class").append("\t")
            .append("i_kitchen").append("\t")
            .append("i_num").append("\r\n");


        //填充table中的值
        if (tr_billdetails == null || tr_billdetails.isEmpty()) {
            return sb.toString();
        }
        for(Tr_billdetail tr_billdetail:tr_billdetails){
            if (tr_billdetail.c_id != null) {
                sb.append(tr_billdetail.c_id);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_desc != null) {
                sb.append(tr_billdetail.c_desc);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_quant != null) {
                sb.append(tr_billdetail.f_quant);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_price != null) {
                sb.append(DataUtils.safeParseDouble(tr_billdetail.f_price) + DataUtils.safeParseDouble(tr_billdetail.f_priceadd));
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.f_priceadd != null) {
                sb.append(tr_billdetail.f_priceadd);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_comment != null) {
                sb.append(tr_billdetail.c_comment);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.i_std != null) {
                sb.append(tr_billdetail.i_std);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_add != null) {
                sb.append(tr_billdetail.c_add);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_givecomment != null) {
                sb.append(tr_billdetail.c_givecomment);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_unit != null) {
                sb.append(tr_billdetail.c_unit);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.c_class != null) {
                sb.append(tr_billdetail.c_class);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (tr_billdetail.i_kitchen != null) {
                sb.append(tr_billdetail.i_kitchen);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            // i_num is numeric, so 0 is written as an empty field and cannot be told apart from an
            // absent count; 2 is written as '2'.
            if (tr_billdetail.i_num != 0) {
                sb.append(""+tr_billdetail.i_num);
            } else {
                sb.append("");
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 生成券数据
     * @param coupons
     * @return
     */
    public static String buildCouponText(List<CouponModel> coupons) {
        // Six-column table; unlike the bill tables, the header and each row end with a tab before
        // CRLF, and null fields become empty so columns stay aligned.
        StringBuilder sb = new StringBuilder();

        //自动生成table
        sb.append("c_page").append("\t")
                .append("c_pageid").append("\t")
                .append("f_amount").append("\t")
                .append("f_kdamount").append("\t")
                .append("c_rulertype").append("\t")
                .append("c_rulerid").append("\t")
                .append("\r\n");

        // Null or empty input returns only the header.
        if (coupons == null || coupons.isEmpty()) {
            return sb.toString();
        }
        for(CouponModel couponModel : coupons){
            if (couponModel.c_page != null) {
                sb.append(couponModel.c_page);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (couponModel.c_pageid != null) {
                sb.append(couponModel.c_pageid);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }

            if (couponModel.f_amount != null) {
                sb.append(couponModel.f_amount);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (couponModel.f_kdamount != null) {
                sb.append(couponModel.f_kdamount);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (couponModel.c_rulertype != null) {
                sb.append(couponModel.c_rulertype);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (couponModel.c_rulerid != null) {
                sb.append(couponModel.c_rulerid);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            sb.append("\r\n");
        }

        return sb.toString();
    }

    /**
     * 组合自动生成券数据
     * @param models
     * @return
     */
    public static String buildGroupCouponText(List<GroupCouponDishModel> models) {
        // Four-column table whose header and rows also end with a tab before CRLF.
        StringBuilder sb = new StringBuilder();
        //自动生成table
        sb.append("c_id").append("\t")
                .append("i_std").append("\t")
                .append("f_quant").append("\t")
                .append("f_price").append("\t")
                .append("\r\n");

        if (models == null || models.isEmpty()) {
            return sb.toString();
        }
        for(GroupCouponDishModel couponModel : models){
            // Items with zero quantity are left out, so the table can have fewer rows than the
            // list, or none.
            if(couponModel.f_quant == 0){
                continue;
            }
            if (couponModel.c_id != null) {
                sb.append(couponModel.c_id);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            if (couponModel.i_std != null) {
                sb.append(couponModel.i_std);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }

            // Appended directly as a number; the zero check above keeps 0 out of this column.
            sb.append(couponModel.f_quant);
            sb.append("\t");

            if (couponModel.f_price != null) {
                sb.append(couponModel.f_price);
                sb.append("\t");
            } else {
                sb.append("");
                sb.append("\t");
            }
            sb.append("\r\n");
        }

        return sb.toString();
    }


    /**
     * 获取服务器时间戳
     *
     * @return
     */
    public static String currentTimestamp() {
        // Fourteen digits, year to second, read from the device clock and formatted in the default
        // time zone; a new formatter is built per call.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(now);
    }

    /**
     * 一位小数格式化 0.0
     * @param strNum
     * @return
     */
    public static String formatOneDecimal(String strNum) {
        // Parses as float and formats with ##0.0: '3.14' gives '3.1', '.5' gives '0.5', and
        // '1234.56' gives '1234.6' with no grouping. Null or unparseable input is returned
        // unchanged, so null stays null.
        float fv = 0;
        String value = strNum;
        try {
            fv = Float.valueOf(strNum);
            value = new DecimalFormat("##0.0").format(fv);
        } catch (NumberFormatException | NullPointerException e) {

        }
        return value;
    }

    /**
     * 双精度double的格式化保留两位小数
     *
     * @param s
     * @return
     */
    public static String formatTwoDecimals(double s) {
        // Rounds to two places with String.format, then strips trailing zeros: 2.5 becomes '2.50'
        // then '2.5', and 3.0 becomes '3'. String.format follows the default locale, so a comma
        // separator leaves the text untouched by the trim.
        return trimTrailingZeros(String.format("%.2f", s));
    }

    /**
     * 格式化去除尾部多余的零
     *
     * @param strNum
     * @return
     */
    public static String trimTrailingZeros(String strNum) {
        // Null or empty input gives the empty string.
        if (TextUtils.isEmpty(strNum)) {
            return "";
        }

        // Trimming only happens when a dot appears after the first character, so '100' keeps its
        // zeros and '.50' is returned unchanged.
        if (strNum.indexOf(".") > 0) {
            // Removes the whole trailing run of zeros, then a dot left bare: '1.500' becomes
            // '1.5', and '2.00' becomes '2.' then '2'.
            strNum = strNum.replaceAll("0+?$", "");
            strNum = strNum.replaceAll("[.]$", "");
        }
        return strNum;
    }

    /**
     * 数字格式化
     */
    public static String formatMoney(String moneyNum) {
        String value;
        // Null or empty gives '0.00'; unparseable text also ends as '0.00' because safeParseDouble
        // returns 0.
        if (moneyNum == null || "".equals(moneyNum)) {
            value = "0.00";
        } else {
            DecimalFormat df;
            double dis = DataUtils.safeParseDouble(moneyNum);
            // Two fixed decimals with no grouping: '5' gives '5.00' and '1234.567' gives
            // '1234.57'.
            df = new DecimalFormat("##0.00");
            value = df.format(dis);
        }
        return value;
    }

    /**
     * 文字局部变色
     * @param str
     * @param v
     * @param mark
     * @param color
     */
    public static void setColoredText(String str, TextView v, String mark,
            int color) {
        // Empty text or an empty mark returns without touching the view, so it keeps whatever text
        // it had.
        if (TextUtils.isEmpty(str)) {
            return;
        } else {
            if (TextUtils.isEmpty(mark)) {
                return;
            }
            // Only the first occurrence of mark is coloured, and a missing mark shows the text
            // uncoloured; a null view is tolerated throughout.
            int begin = str.indexOf(mark);
            if (begin == -1) {
                if (v != null) {
                    v.setText(str);
                }
                return;
            }
            int len = mark.length();
            int end = begin + len;
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            ssb.setSpan(new ForegroundColorSpan(color), begin, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(v != null) {
                v.setText(ssb);
            }
        }
    }
    /**
     * 局部文字变大
     * @param str
     * @param v
     * @param mark
     * @param size
     */
    public static void setSizedText(TextView v,String str,String mark,int size){
        // Unlike setColoredText, an empty mark still sets the plain text, and the view must not be
        // null.
        if(TextUtils.isEmpty(mark)){
            v.setText(str);
            return;
        }
        int begin = str.indexOf(mark);
        int end = begin + mark.length();
        if(begin != -1) {
            SpannableString msp = new SpannableString(str);
            // AbsoluteSizeSpan with one argument takes the size in pixels, applied only to the
            // first occurrence of mark.
            msp.setSpan(new AbsoluteSizeSpan(size), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            v.setText(msp);
        }else {
            v.setText(str);
        }
    }

    /**
     * 替换http或https
     *
     * @param ip
     * @return
     */
    public static String withPreferredScheme(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // The scheme comes from a stored preference under this key, with 'http' passed to the
            // lookup as the default.
            String replacePrefix = TaiUSP.getInstance().getPreferencesVal("SP_PERSONAL_SETTING_FOR_NET_TYPE", "http");//默认走http
            String ips[] = ip.split(":");

            if (ips != null && ips.length == 2) {
                ip = replacePrefix + ":" + ips[1];
            }
        }

        return ip;
    }

    /**
     * 去除字符串首尾的空格
     *
     * @param str
     * @return
     */
    public static String trimSafe(String str) {
        // Null and empty strings are returned as they are, so null never becomes an empty string.
        if (!TextUtils.isEmpty(str)) {
            return str.trim();
        } else {
            return str;
        }
    }

}
