/*
 * Carries one failure or alert record as public fields with matching getters and setters, so
 * callers may use either route. Most string fields start as an empty string, so reading them
 * before any set gives "" rather than null; lastDataTime, error_message and error_time start null,
 * and isRead starts false.
 */
package com.valvozo.emonitorcnCN.model;

public class FailureInfo {

	public String detail_id = "";
	public String ps_name = "";
	public String pmu_sn = "";
	public String device_name = "";
	public String device_address = "";
	public String device_type_code = "";
	public String pmu_lasttime = "";
	public String device_lasttime = "";
	public String model_name = "";
	public boolean isRead = false;
	public String Efficiency = "";
	/**
	 * Unlike the fields above, this field and the two error fields below have no initial value and
	 * stay null until set.
	 */
	public String lastDataTime;
	
	public String error_message;
	public String error_time;
	
	public String getDetail_id() {
		return detail_id;
	}
	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}
	public String getPs_name() {
		return ps_name;
	}
	public void setPs_name(String ps_name) {
		this.ps_name = ps_name;
	}
	public String getPmu_sn() {
		return pmu_sn;
	}
	public void setPmu_sn(String pmu_sn) {
		this.pmu_sn = pmu_sn;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_address() {
		return device_address;
	}
	public void setDevice_address(String device_address) {
		this.device_address = device_address;
	}
	public String getDevice_type_code() {
		return device_type_code;
	}
	public void setDevice_type_code(String device_type_code) {
		this.device_type_code = device_type_code;
	}
	public String getPmu_lasttime() {
		return pmu_lasttime;
	}
	public void setPmu_lasttime(String pmu_lasttime) {
		this.pmu_lasttime = pmu_lasttime;
	}
	public String getDevice_lasttime() {
		return device_lasttime;
	}
	public void setDevice_lasttime(String device_lasttime) {
		this.device_lasttime = device_lasttime;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	/**
	 * The boolean field and this getter share the name isRead, which Java allows because fields
	 * and methods have separate namespaces.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getEfficiency() {
		return Efficiency;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment needs no this prefix.
	 */
	public void setEfficiency(String efficiency) {
		Efficiency = efficiency;
	}
	public String getLastDataTime() {
		return lastDataTime;
	}
	public void setLastDataTime(String lastDataTime) {
		this.lastDataTime = lastDataTime;
	}
	public String getError_message() {
		return error_message;
	}
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
	public String getError_time() {
		return error_time;
	}
	public void setError_time(String error_time) {
		this.error_time = error_time;
	}
	
}
