/*
 * Shared holder of weather strings created lazily by get(); the constructor sets each field to ""
 * so none reads as null until assigned.
 */
package com.valvozo.emonitorcnCN.model;

public class WeatherPacInfo{
	public String sun_pac;
	
	public String environment_tp;
	
	public String battery_tp;
	
	public String sun_hour;
	
	public String wind_speed ;
	
	public String humidity;
	
	public String data_sources ;
	private static WeatherPacInfo wpi;
	public static WeatherPacInfo get(){
		if(wpi == null){
			wpi = new WeatherPacInfo();
		}
		return wpi;
	}
	public WeatherPacInfo() {
		
		sun_pac = "";
		environment_tp = "";
		battery_tp = "";
		sun_hour = "";
		wind_speed = "";
		humidity = "";
		data_sources = "";

	}
}
