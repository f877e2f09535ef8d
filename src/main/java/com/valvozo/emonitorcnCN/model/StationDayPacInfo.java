/*
 * Holds a day's period values; the list starts empty, not null.
 */
package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;

public class StationDayPacInfo {
	public ArrayList <PeriodValue> dayValues;
	
	public StationDayPacInfo(){
		dayValues = new ArrayList<PeriodValue>();
	}
}
