/*
 * Holds app-wide constants and mutable static state that other classes read and write directly:
 * preference and log keys, file paths, status and user-state codes, chart scale values, and a few
 * plain holder classes. Common.ChineseToEnglish reads statusString and writes stationStatus, and
 * Common.setChartSettings reads perY, so those fields carry values between calls. statusString
 * entries are null until assigned. The nested classes only store fields and hold no logic.
 */
package com.valvozo.emonitorcnCN.utils;

import android.annotation.SuppressLint;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Contants {

	// 是否测试模式
	public static final boolean DEBUG = true;

	// Log tag
	public static final String TAG = "emonitorcn_";

	/**
	 * This is separate from the private DATABASE_VERSION of 3 in DatabaseHelper, which is the
	 * value passed to SQLiteOpenHelper.
	 */
	public static final int DATABASE_VERSION = 0;
	// 国家编号
	public static int countryNo = 0;

	public static int language = 0;

	// 首页最大值,
	public static int MaxY = 0;

	// /首页Y轴刻度条数
	public static int perY = 0;

	// 当前电站名
	public static String currentStationName = "";

	// 首页地址列表
	public static List<String> addressList = new ArrayList<String>();

	// 底部按钮名称
	public static List<String> btnNameList = new ArrayList<String>();

	public static String safeVersion = "";

	public static final String LAUNCHER_ACTION = "com.valvozo.emonitorcn.LAUNCHER_ACTION";

	// 数据库路径
	public static String TAOKEDBPATH = "/emonitorcn/emonitorcn";

	// 缓存文件路径
	public static final String VALVOZO_TEMP = "/emonitorcn/temp";

	// 设备状态数组
	public static String statusString[] = new String[6];

	// 设备状态
	public static int stationStatus = 0;

	// 用户信息
	public static final int USER_STATE_LOGOUT = 0;
	public static final int USER_STATE_VISTOR = 1;
	public static final int USER_STATE_MEMBER = 2;

	public static final String DEVICEID = "deviceId";

	public static final String USER_STATE_KEY = "user_state";
	public static final String USER_ACCOUNT_KEY = "account";
	public static final String USER_UID_KEY = "uid";

	// 加密key
	public static final String MD5_KEY = "TKJKCN";

	public static final String VERSION = "version";

	// sharedpreferences名称
	public static final String SHARED = "emonitorcn";
	public static final String VALVOZO = "/emonitorcn";
	public static final String VALVOZO_IMG = "/emonitorcn/images";

	// 错误代码
	public static final String ERROR_CODE_500 = "500";
	public static final String ERROR_CODE_404 = "404";
	public static final String ERROR_CODE_600 = "600";

	// 字体
	public static Typeface titleTypeface = null;

	// 空IMEI
	public static final String SPECIAL_IMEI = "000000000000000";
	/**
	 * 
	 * <p>
	 * 方法说明：生成Log tag（不超过23个字符）
	 * </p>
	 * 
	 * @param cls
	 * @return String
	 */
	public static String makeLogTag(Class cls) {

		// The result is the same for every class; it is TAG cut to 23 chars, the length Android
		// allows for log tags, and TAG has 11 chars, so no cut happens.
		String log_tag = TAG;

		if (log_tag.length() > 23) {
			log_tag = log_tag.substring(0, 23);
		}

		return log_tag;
	}

	/**
	 * Mutable holder for a city and its weather text; cityWeather stays null until something
	 * assigns it.
	 */
	public static class Weather {
		public String city = "";
		public String weather = "";
	}

	// 天气信息
	public static Weather cityWeather = null;

	public static class HeadInfo {
		public String picture = "";
		public String power = "";
		public String capacity = "";
		/**
		 * The empty-string defaults are always overwritten here, so passing null stores null.
		 */
		public HeadInfo(String picture, String power, String capacity) {
			this.picture = picture;
			this.power = power;
			this.capacity = capacity;
		}
	}

	// 左上角信息
	public static HeadInfo headInfo = null;
	/**
	 * As a non-static inner class it needs an enclosing Contants instance, as in
	 * Common.getRightPopData.
	 */
	public class RightPopData {
		public String reflushString;
		public String setString;
		public String exitString;
	}

	/**
	 * Also non-static; it pairs a date string with a value string.
	 */
	public class PopData {
		public String date;
		public String value;
	}
	/**
	 * 
	 * <p>
	 * 获取当前时间
	 * </p>
	 * 
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class, and HH gives
		// 24-hour time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间


		return formatter.format(curDate);
	}

	/**
	 * Each key string equals its field name; the Time and Count groups below repeat the same base
	 * names with a suffix.
	 */
	public static String Lixian_Caijiqi = "Lixian_Caijiqi";
	public static String Lixian_Shebei = "Lixian_Shebei";
	public static String Tingji_Dianzhan = "Tingji_Dianzhan";
	public static String Tingji_Shebei = "Tingji_Shebei";
	public static String Dixiao_Dianzhan = "Dixiao_Dianzhan";
	public static String Dixiao_Shebei = "Dixiao_Shebei";
	public static String Guzhang = "Guzhang";
	public static String i = "i";

	public static String BulletinTime = "BulletinTime";
	public static String GuzhangTime = "GuzhangTime";
	public static String Lixian_CaijiqiTime = "Lixian_CaijiqiTime";
	public static String Lixian_ShebeiTime = "Lixian_ShebeiTime";
	public static String Tingji_DianzhanTime = "Tingji_DianzhanTime";
	public static String Tingji_ShebeiTime = "Tingji_ShebeiTime";
	public static String Dixiao_DianzhanTime = "Dixiao_DianzhanTime";
	public static String Dixiao_ShebeiTime = "Dixiao_ShebeiTime";

	public static String BulletinCount = "BulletinCount";
	public static String GuzhangCount = "GuzhangCount";
	public static String Lixian_CaijiqiCount = "Lixian_CaijiqiCount";
	public static String Lixian_ShebeiCount = "Lixian_ShebeiCount";
	public static String Tingji_DianzhanCount = "Tingji_DianzhanCount";
	public static String Tingji_ShebeiCount = "Tingji_ShebeiCount";
	public static String Dixiao_DianzhanCount = "Dixiao_DianzhanCount";
	public static String Dixiao_ShebeiCount = "Dixiao_ShebeiCount";
}
