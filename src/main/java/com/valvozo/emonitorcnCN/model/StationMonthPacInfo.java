/*
 * Holds a month's daily values; the list starts empty, not null.
 */
package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;

public class StationMonthPacInfo {
	public ArrayList <DayValue> monthValues;
	
	public StationMonthPacInfo(){
		monthValues = new ArrayList<DayValue>();
	}
}
