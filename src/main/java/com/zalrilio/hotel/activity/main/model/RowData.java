/*
 * Maps a list of string cells to named fields by position. The price cell is cleaned with
 * DataUtils.trimTrailingZeros.
 */
package com.zalrilio.hotel.activity.main.model;

import com.zalrilio.hotel.utils.DataUtils;

import java.util.List;

/**
 * 一行数据，按列表顺序取前 5 或 6 个字段。
 */

public class RowData {

    public String code;
    public String name;
    public String price;
    public String category;
    public String note;
    public String memo;

    public RowData(List<String> fileDatas) {
        // A null list leaves every field null. Six or more cells fill all fields and extra cells
        // are ignored, so 7 cells use the first six. Exactly five cells leave memo null. Fewer
        // than five leave every field null.
        if (fileDatas == null) return;
        if (fileDatas.size() >= 6) {
            this.code = fileDatas.get(0);
            this.name = fileDatas.get(1);
            this.price = DataUtils.trimTrailingZeros(fileDatas.get(2));
            this.category = fileDatas.get(3);
            this.note = fileDatas.get(4);
            this.memo = fileDatas.get(5);
        } else  if (fileDatas.size() >= 5) {
            this.code = fileDatas.get(0);
            this.name = fileDatas.get(1);
            this.price = DataUtils.trimTrailingZeros(fileDatas.get(2));
            this.category = fileDatas.get(3);
            this.note = fileDatas.get(4);
        }

    }

}
