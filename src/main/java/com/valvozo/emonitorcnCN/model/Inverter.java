package com.valvozo.emonitorcnCN.model;

/**
 * Text holder for one inverter; no field has a default, so each starts null.
 */
public class Inverter {
	public String id;
	public String name;
	public String state;  //用来记录是否逆变器在线，或停机  在线则1 否则为0
	public String todayevalue;  //用来记录当日发电量
}
