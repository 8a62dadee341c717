/*
 * Holds table counts by state together with the table rows. The list starts empty rather than
 * null, so callers can add to it or iterate it at once. Nothing here derives the counts from the
 * list.
 */
package com.zalrilio.hotel.activity.main.model;

import com.zalrilio.hotel.db.model.Tr_table;

import java.util.ArrayList;
import java.util.List;

/**
 * tr_table 的统计数据及桌台列表
 */
public class TableSummary {

    public long totalCount;
    public long occupiedCount;
    public long freeCount;
    public long reservedCount;
    public long cleaningCount;
    public long outOfServiceCount;
    public List<Tr_table> tables = new ArrayList<>();

}
