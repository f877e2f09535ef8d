/*
 * Plain holder of one error record's strings; every field starts null.
 */
package com.valvozo.emonitorcnCN.model;

public class ErrorInfo {
	public String device_name;
	public String model_name;
	public String address_number;
	public String error_time;
	public String error_message;
}
