/*
 * A plain data holder with four public string fields and no behavior.
 */
package com.zalrilio.hotel.db.bizInfo;

public class KVSBeginInfo
{
	public String type;
	public String msg;
	public String typeName;
	
	public String table;
}
