/*
 * Parses a chart string of time and power pairs into PeriodValue points for one inverter, held in
 * a shared instance from get(). Both parsers first call initial(), which swaps in a new list, so
 * points from an earlier call are dropped while lists already handed out keep their old contents.
 * getInverter also stores id, name, state and the latest power; refreshInverterData only replaces
 * the points.
 */
package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;

public class ChartedInverter {
	public ArrayList<PeriodValue> inverterDayValues = new ArrayList<PeriodValue>();
	public String id;
	public String name;
	public String state;    //用来记录是否逆变器在线，或停机  在线则1 否则为0
	public String power_now = new String();
	
	public static ChartedInverter this_inverter;
	
	public static ChartedInverter get() {
		if (this_inverter == null) {
			this_inverter = new ChartedInverter();
		}

		return this_inverter;
	}
	
	public void initial(){
		inverterDayValues = new ArrayList<PeriodValue>();
	}
	
	//"+10:00|0.1^10:15|0.05*"
	public void getInverter(String content, String a_id, String a_name, String a_state){
		initial();
		id = a_id;
		name = a_name;
		state = a_state;
		
		// Without the "+" and "*" markers, or with nothing between them, no points are read and
		// power_now keeps its previous value, though id, name and state are still set.
		if(content.startsWith("+") && content.endsWith("*") && content.length() > 2){
			// For "+10:00|0.1^10:15|0.05*" this yields the pairs "10:00|0.1" and "10:15|0.05", so
			// two points are added and power_now becomes "0.05kW".
			String [] periods = content.substring(1, content.length()-1).split("\\^");
			for(String a_pair:periods){
				PeriodValue a_PeriodValue = new PeriodValue();
				a_PeriodValue.pacTime = a_pair.split("\\|")[0];
				a_PeriodValue.PeriodPacValue = Double.valueOf(a_pair.split("\\|")[1]);
				inverterDayValues.add(a_PeriodValue);
			}
			
			String [] last = periods[periods.length-1].split("\\|");
			this.power_now = last[1] + "kW";
			
		}
	}
	
	//"+10:00|0.1^10:15|0.05*"
	public Long refreshInverterData(String content){
		initial();
		// Empty pairs are skipped, so "+*" returns 1 with no points; 0 means the markers were
		// missing.
		if(content.startsWith("+") && content.endsWith("*")){
			String [] periods = content.substring(1, content.length()-1).split("\\^");
			for(String a_pair:periods){
				if(a_pair.isEmpty())
					continue;
				PeriodValue a_PeriodValue = new PeriodValue();
				a_PeriodValue.pacTime = a_pair.split("\\|")[0];
				a_PeriodValue.PeriodPacValue = Double.valueOf(a_pair.split("\\|")[1]);
				inverterDayValues.add(a_PeriodValue);
			}
			return 1L;
		}
		
		return 0L;
	}
}
