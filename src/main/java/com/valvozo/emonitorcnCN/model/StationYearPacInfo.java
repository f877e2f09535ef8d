/*
 * Holds a year's monthly values; the list starts empty, not null.
 */
package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;

public class StationYearPacInfo {
	public ArrayList <MonthValue> yearValues;
	
	public StationYearPacInfo(){
		yearValues = new ArrayList<MonthValue>();
	}
}
