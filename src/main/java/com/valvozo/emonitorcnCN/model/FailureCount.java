/*
 * Holds seven unread counters behind plain getters and setters. Each starts at zero as an int
 * field, and each setter stores its argument as given, so negative values are kept and no counter
 * is tied to any other.
 */
package com.valvozo.emonitorcnCN.model;

public class FailureCount {
	/**
	 * The fields are private, so these accessors are the way in; nothing here sums the counters or
	 * resets them as a group.
	 */
	private int Lixian_Shebei_UnReadNum;
	private int Lixian_Caijiqi_UnReadNum;
	private int Tingji_Shebei_UnReadNum;
	private int Tingji_Dianzhan_UnReadNum;
	private int Dixiao_Shebei_UnReadNum;
	private int Dixiao_Dianzhan_UnReadNum;
	private int Guzhang_UnReadNum;
	
	public int getLixian_Shebei_UnReadNum() {
		return Lixian_Shebei_UnReadNum;
	}
	public void setLixian_Shebei_UnReadNum(int lixian_Shebei_UnReadNum) {
		Lixian_Shebei_UnReadNum = lixian_Shebei_UnReadNum;
	}
	public int getLixian_Caijiqi_UnReadNum() {
		return Lixian_Caijiqi_UnReadNum;
	}
	public void setLixian_Caijiqi_UnReadNum(int lixian_Caijiqi_UnReadNum) {
		Lixian_Caijiqi_UnReadNum = lixian_Caijiqi_UnReadNum;
	}
	public int getTingji_Shebei_UnReadNum() {
		return Tingji_Shebei_UnReadNum;
	}
	public void setTingji_Shebei_UnReadNum(int tingji_Shebei_UnReadNum) {
		Tingji_Shebei_UnReadNum = tingji_Shebei_UnReadNum;
	}
	public int getTingji_Dianzhan_UnReadNum() {
		return Tingji_Dianzhan_UnReadNum;
	}
	public void setTingji_Dianzhan_UnReadNum(int tingji_Dianzhan_UnReadNum) {
		Tingji_Dianzhan_UnReadNum = tingji_Dianzhan_UnReadNum;
	}
	public int getDixiao_Shebei_UnReadNum() {
		return Dixiao_Shebei_UnReadNum;
	}
	public void setDixiao_Shebei_UnReadNum(int dixiao_Shebei_UnReadNum) {
		Dixiao_Shebei_UnReadNum = dixiao_Shebei_UnReadNum;
	}
	public int getDixiao_Dianzhan_UnReadNum() {
		return Dixiao_Dianzhan_UnReadNum;
	}
	public void setDixiao_Dianzhan_UnReadNum(int dixiao_Dianzhan_UnReadNum) {
		Dixiao_Dianzhan_UnReadNum = dixiao_Dianzhan_UnReadNum;
	}
	public int getGuzhang_UnReadNum() {
		return Guzhang_UnReadNum;
	}
	public void setGuzhang_UnReadNum(int guzhang_UnReadNum) {
		Guzhang_UnReadNum = guzhang_UnReadNum;
	}

}
