package com.valvozo.emonitorcnCN.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable station summary whose static map lists seven of its field names, each mapped to
 * itself; dayDiff has no entry.
 */
public class Station implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String picurl;
	public String power;
	public String timeString;
	public long dayDiff;
	public String capacity;
	public String status;

	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("id", "id");
		propertyMap.put("name", "name");
		propertyMap.put("picurl", "picurl");
		propertyMap.put("power", "power");
		propertyMap.put("timeString", "timeString");
		propertyMap.put("capacity", "capacity");
		propertyMap.put("status", "status");
	}

	/**
	 * The shared static map itself is returned, so changes a caller makes to it are seen by every
	 * later caller of this method.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

}

/*
 * sample:
 * 
 * { "id":"po1", "name":"int_test", "picurl":"psphoto/default.jpg",
 * "power":"195Kwh",
 * "timeString":"1970年，一月1日，星期四，上午08:00，8 weeks 2 days",
 * "capacity":"0KWp-0KWp", "status":"正常" }
 */
