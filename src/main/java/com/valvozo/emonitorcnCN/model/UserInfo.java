package com.valvozo.emonitorcnCN.model;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	public List<Station> stationList;

	public String EToday;

	public String EMonth;

	public String EYear;

	public String ETotal;

	public String ECapacity;

	public String U_EToday;

	public String U_EMonth;

	public String U_EYear;

	public String U_ETotal;

	public String U_ECapacity;

	/**
	 * Shared instance, created on the first call to get().
	 */
	public static UserInfo this_user;

	public static UserInfo get() {
		if (this_user == null) {
			this_user = new UserInfo();
		}

		return this_user;
	}

	/**
	 * Replaces the station list with a new empty one; lists callers took earlier keep their
	 * contents.
	 */
	public void initial() {
		stationList = new ArrayList<Station>();
	}

	public UserInfo() {
		stationList = new ArrayList<Station>();
	}

	/*
	 * format: "+" then ten "|"-separated values, ending with "*"
	 */
	public void getUserPacInfo(String content) {

		if (content.startsWith("+") && content.endsWith("*")) {
			// Splitting on "|" leaves the leading "+" in data[0], which substring(1) removes, and
			// the trailing "*" in data[9], which is dropped. Input must hold at least ten fields.
			String[] data = content.split("\\|");

			EToday = data[0].substring(1);
			EMonth = data[1];
			EYear = data[2];
			ETotal = data[3];
			ECapacity = data[4];
			
			U_EToday = data[5];
			U_EMonth = data[6];
			U_EYear =data[7];
			U_ETotal =data[8];
			U_ECapacity = data[9].replace("*", "");

		} else {
			// Only these four totals are reset; ECapacity and the U_ fields keep their previous
			// values.
			EToday = "0";
			EMonth = "0";
			EYear = "0";
			ETotal = "0";


		}
	}

}
