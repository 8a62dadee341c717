package com.zalrilio.hotel.activity.menu.model;

import java.util.List;

/**
 * 预定记录，VIEWRESE 返回表格的一行。
 * 列顺序：预定号，台号，顾客姓名，电话，就餐时间，VIP(0/1)，营销员，状态，操作员，预定时间。
 */
public class ArrangeItemModel {

    public String id; // 预定号
    public String table; // 台号
    public String name; // 顾客姓名
    public String tel; // 电话
    public String time; // 就餐时间
    public String vip; // 1 = VIP
    public String seller; // 营销员
    public String status; // 预定中/已到店/已取消
    public String clerk; // 操作员
    public String created; // 预定时间

    /**
     * A row with fewer than ten columns leaves every field null.
     */
    public ArrangeItemModel(List<String> row) {
        if (row != null && row.size() >= 10) {
            id = row.get(0);
            table = row.get(1);
            name = row.get(2);
            tel = row.get(3);
            time = row.get(4);
            vip = row.get(5);
            seller = row.get(6);
            status = row.get(7);
            clerk = row.get(8);
            created = row.get(9);
        }
    }
}
