/*
 * Holds process-wide static state: the region that picks server command variants, chart axis
 * settings, device and server lists, the six status texts and the status code that
 * ChartHelper.statusText sets, and string keys for stored times and counts. It also offers a
 * timestamp helper.
 */
package com.valvozo.emonitorcnCN.util;

import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppState {

	/**
	 * ApiClient.getEnvironmentDetail checks this for 1.
	 */
	public static int region = 0; //1:日本
	public static int yLabelCount = 0;
	public static List<String> deviceNames = new ArrayList<String>();
	public static List<String> deviceIds = new ArrayList<String>();
	public static List<String> serverUrls = new ArrayList<String>();
	
	
	public static int yAxisMax;
	
	public static Typeface typeface;
	
	public static String selectedStationName;
    public static String currentPsName;
    public static String storagePath;

    public static int statusCode;
    /**
     * ChartHelper.statusText reads these by index 0 to 5; each slot is null until assigned.
     */
    public static String[] statusTexts = new String[6];
    
    public static DeviceInfo deviceInfo = null;
    
    /**
     * An inner, non-static class, so each instance needs an enclosing AppState, as
     * ChartHelper.getDialogTexts does with state.new DialogTexts().
     */
    public class DialogTexts {  
        public String title;  
        public String content;  
        public String confirmLabel;
    }
    
    public class LabelValue {
        public String label;
        public String value;
    }
    
    public static class DeviceInfo {
        public String picture = "";
        
        public DeviceInfo(String picture, String power, String capacity) {
            this.picture = picture; 
        }
    }
    
    public static class StringPair {
        public String first = "";
        public String second = "";
    }
    
    public static StringPair stringPair = null;
    
    /**
     * Each time key has a count key with the same prefix further down.
     */
    public static String bulletinTimeKey = "BulletinTime";
    public static String guzhangTimeKey = "GuzhangTime";
    public static String lixianCaijiqiTimeKey = "Lixian_CaijiqiTime";
    public static String lixianShebeiTimeKey = "Lixian_ShebeiTime";
    public static String tingjiDianzhanTimeKey = "Tingji_DianzhanTime";
    public static String tingjiShebeiTimeKey = "Tingji_ShebeiTime";
    public static String dixiaoDianzhanTimeKey = "Dixiao_DianzhanTime";
    public static String dixiaoShebeiTimeKey = "Dixiao_ShebeiTime";
    
    public static String bulletinCountKey = "BulletinCount";
    public static String guzhangCountKey = "GuzhangCount";
    public static String lixianCaijiqiCountKey = "Lixian_CaijiqiCount";
    public static String lixianShebeiCountKey = "Lixian_ShebeiCount";
    public static String tingjiDianzhanCountKey = "Tingji_DianzhanCount";
    public static String tingjiShebeiCountKey = "Tingji_ShebeiCount";
    public static String dixiaoDianzhanCountKey = "Dixiao_DianzhanCount";
    public static String dixiaoShebeiCountKey = "Dixiao_ShebeiCount";
    
    /**
     * A new SimpleDateFormat per call avoids sharing one, since that class is not thread-safe; the
     * result uses the default time zone and a 24-hour clock, such as 14:05:09.
     */
    public static String currentTimestamp() {

    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	Date curDate = new Date(System.currentTimeMillis());
    	return formatter.format(curDate);
	}
    
}
