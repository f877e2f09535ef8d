/*
 * One power value at a time string, defaulting to zero.
 */
package com.valvozo.emonitorcnCN.model;

public class PeriodValue {
	public double PeriodPacValue = 0.0;
	public String pacTime;
}
