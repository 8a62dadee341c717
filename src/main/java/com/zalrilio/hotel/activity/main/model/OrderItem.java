package com.zalrilio.hotel.activity.main.model;

import java.util.List;

/**
 * One dish row of a table's bill (VIEWBILL rows, CASHASK BILLDATA, CATAEND rows; column order in
 * stubs/README.md): c_id, c_desc, c_unit, f_quant, c_name, f_price, f_unitprice, f_orderamt,
 * f_amount, c_num, c_comment, c_status, i_std, c_class. A shorter row leaves the later fields
 * empty.
 */
public class OrderItem {

    public String id;
    public String desc;
    public String unit;
    public String quantity;
    public String name;
    public String price;
    public String unitPrice;
    public String orderedPrice;
    public String amount;
    public String num;
    public String comment;
    public String status;
    public String std;
    public String category;

    public OrderItem() {
    }

    public OrderItem(List<String> row) {
        id = get(row, 0);
        desc = get(row, 1);
        unit = get(row, 2);
        quantity = get(row, 3);
        name = get(row, 4);
        price = get(row, 5);
        unitPrice = get(row, 6);
        orderedPrice = get(row, 7);
        amount = get(row, 8);
        num = get(row, 9);
        comment = get(row, 10);
        status = get(row, 11);
        std = get(row, 12);
        category = get(row, 13);
    }

    private static String get(List<String> row, int index) {
        return row != null && index < row.size() ? row.get(index) : "";
    }
}
