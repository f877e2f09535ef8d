/*
 * One monthly total keyed by a month string, defaulting to zero.
 */
package com.valvozo.emonitorcnCN.model;

public class MonthValue {
	public String month_no;
	public double monthPacValue = 0.0;
}
