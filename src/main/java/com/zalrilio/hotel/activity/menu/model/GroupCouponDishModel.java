/*
 * Builds a serializable dish row from a positional list of strings. Every field keeps its default
 * unless the list has at least seven entries.
 */
package com.zalrilio.hotel.activity.menu.model;

import com.zalrilio.hotel.utils.DataUtils;

import java.io.Serializable;
import java.util.List;


public class GroupCouponDishModel  implements Serializable {
    public String c_id;
    public String i_std;
    public String c_desc;
    public String c_unit;

    public String f_price;
    public String c_ord;
    public int f_quant;

    /**
     * Entries 0 to 5 are copied as strings, entry 6 is parsed into f_quant through
     * DataUtils.safeParseInt, and any later entries are ignored.
     */
    public GroupCouponDishModel(List<String> datas) {
        if (null != datas &&datas.size()>=7) {
            c_id = datas.get(0);
            i_std = datas.get(1);
            c_desc = datas.get(2);
            c_unit = datas.get(3);
            f_price = datas.get(4);
            c_ord = datas.get(5);
            f_quant = DataUtils.safeParseInt(datas.get(6));
        }
    }
}
