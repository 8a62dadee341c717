/*
 * Abstract base whose subclasses implement addBatchTask for a list of any element type.
 */
package com.zalrilio.hotel.db;

import java.util.List;

public abstract class TaiUDaoImpl {

	public abstract void addBatchTask(List<?> list);

}
