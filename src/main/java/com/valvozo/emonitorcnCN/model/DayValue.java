/*
 * One daily total keyed by a date string, defaulting to zero.
 */
package com.valvozo.emonitorcnCN.model;

public class DayValue {
	public String date;
	public double dayPacValue = 0.0;
}
