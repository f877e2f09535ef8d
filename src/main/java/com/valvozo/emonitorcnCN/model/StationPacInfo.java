/*
 * Holds one station's summary strings, its year, month and day value lists and an inverter list in
 * a shared instance. get() creates it lazily and initial() replaces it with a fresh one, so
 * references taken from get() before initial() keep pointing at the old data.
 */
package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;

public class StationPacInfo {

	public StationYearPacInfo yearInfo;
	public StationMonthPacInfo monthInfo;
	public StationDayPacInfo dayInfo;
	public ArrayList<Inverter> InverterList;
	
	public String psid;
	public String name;
	public String status;
	public String capacity;
	public String power;
	public String valueToday;
	public String incomeToday;
	public String totalValue;
	public String totalIncome;
	public String picture;
	public String pacYesterday;
	public String sun_pac;
	public String environment_tp;
	public String battery_tp;
	public String sun_hour;
	public String wind_speed;
	public String humidity;
	public String data_sources;
	
	private static StationPacInfo stationInfo;
	
	public static void initial(){
		stationInfo = new StationPacInfo();
	}
	
	public static StationPacInfo get() {
		if (stationInfo == null) {
			stationInfo = new StationPacInfo();
		}

		return stationInfo;
	}

	/**
	 * Every string starts as "" and every container starts empty, so readers find no null fields
	 * on a new instance.
	 */
	public StationPacInfo() {
		yearInfo = new StationYearPacInfo();
		monthInfo = new StationMonthPacInfo();
		dayInfo = new StationDayPacInfo();
		InverterList = new ArrayList<Inverter>();
		
		psid = "";
		name = "";
		status = "";
		capacity = "";
		power = "";
		valueToday = "";
		incomeToday = "";
		totalValue = "";
		totalIncome = "";
		picture = "";
		pacYesterday = "";
		sun_pac = "";
		environment_tp = "";
		battery_tp = "";
		sun_hour = "";
		wind_speed = "";
		humidity = "";
		data_sources = "";

	}
}
