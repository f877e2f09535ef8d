/*
 * Initializes push messaging and an app storage directory when the process starts, then fetches a
 * solar station's data through ApiClient and parses it into shared singletons. Responses are text
 * frames that begin with '+', end with '*' and separate fields with '|'. Each loader walks that
 * text by cutting it repeatedly at the next '|'. loadStation selects a station and stores its id
 * in StationPacInfo; loadAllData, the reload methods, loadStationDetail and loadInverters all read
 * that id, so loadStation has to succeed first. Results land in StationPacInfo, WeatherPacInfo and
 * static AppState fields, and the boolean loaders catch their own exceptions and report failure as
 * false.
 */
package com.valvozo.emonitorcnCN;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.model.DayValue;
import com.valvozo.emonitorcnCN.model.Inverter;
import com.valvozo.emonitorcnCN.model.MonthValue;
import com.valvozo.emonitorcnCN.model.PeriodValue;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.model.WeatherPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;

public class EmonitorCNApp extends Application {
	public File storageDir;
	public String storagePath;
	public static int counter;
	PushAgent pushAgent;
	/**
	 * Filled by the push registration callback and empty until registration succeeds; it is
	 * static, so it can be read without the Application instance.
	 */
	public static String deviceToken="";
	
	public EmonitorCNApp(){
		super();
		new Timer();
		new Handler(){    
	        @Override  
	        public void handleMessage(Message msg) {     
				if(msg == null)
					return;
				if( msg.what == 0){
					showMessageToast("network timeout!");
				}
	        } 
	    };
	}
	
	public Object lock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		initUmeng();
	}

	/**
	 * Called once from onCreate. The SDK is initialized before PushAgent is obtained and
	 * registered, and the message and click handlers are installed on that same agent before the
	 * storage directory is prepared.
	 */
	public void initUmeng() {
		getSharedPreferences(getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);
		UMConfigure.init(this, "YOUR_UMENG_APPKEY",
				"Umeng", UMConfigure.DEVICE_TYPE_PHONE,
				"YOUR_UMENG_MESSAGE_SECRET");
				pushAgent = PushAgent.getInstance(this);
				// Registration completes asynchronously. onSuccess copies the token into the
				// static deviceToken, while onFailure only logs the two error strings and leaves
				// the token empty.
				pushAgent.register(new IUmengRegisterCallback() {

					@Override
					public void onSuccess(String deviceToken) {
						EmonitorCNApp.deviceToken = deviceToken;
						Log.i("EMonitorCNApp", "注册成功：deviceToken：-------->  "
								+ deviceToken);
					}

					@Override
					public void onFailure(String s, String s1) {
						Log.e("EMonitorCNApp", "注册失败：-------->  " + "s:" + s + ",s1:"
								+ s1);
					}
				});
				UmengMessageHandler messageHandler = new UmengMessageHandler() {
					@Override
					public void dealWithCustomMessage(final Context context,
							final UMessage msg) {
						// new Handler() binds to the Looper of the thread that delivers the
						// message, so the handling and the UTrack report run later on that thread
						// rather than inside this callback.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// 对自定义消息的处理方式，点击或者忽略
								handlePushMessage(msg);
								boolean isClickOrDismissed = true;
								if (isClickOrDismissed) {
									// 自定义消息的点击统计
									UTrack.getInstance(getApplicationContext())
											.trackMsgClick(msg);
								} else {
									// 自定义消息的忽略统计
									UTrack.getInstance(getApplicationContext())
											.trackMsgDismissed(msg);
								}
							}
						});
					}

					@Override
					public Notification getNotification(Context context,
							UMessage msg) {
						handlePushMessage(msg);
						// builder_id picks the layout. An id of 1 builds a notification from the
						// notification_view layout, filled with the message title, text and icons;
						// any other id uses the SDK's default style.
						switch (msg.builder_id) {
						case 1:
							NotificationCompat.Builder builder = new NotificationCompat.Builder(
									context);
							RemoteViews myNotificationView = new RemoteViews(
									context.getPackageName(),
									R.layout.notification_view);
							myNotificationView.setTextViewText(R.id.notification_title,
									msg.title);
							myNotificationView.setTextViewText(R.id.notification_text,
									msg.text);
							myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
									getLargeIcon(context, msg));
							myNotificationView.setImageViewResource(R.id.notification_small_icon,
									getSmallIconId(context, msg));
							// The RemoteViews only draw the content, so the small icon is also set
							// on the builder, because Android needs one to post the notification.
							// setAutoCancel removes the notification once it is tapped.
							builder.setContent(myNotificationView)
									.setSmallIcon(getSmallIconId(context, msg))
									.setTicker(msg.ticker).setAutoCancel(true);

							return builder.build();
						default:
							// 其他builder_id使用默认通知样式
							return super.getNotification(context, msg);
						}
					}
				};
				pushAgent.setMessageHandler(messageHandler);
				// For a custom click action, the message's custom payload is shown as a long
				// toast.
				UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
					@Override
					public void dealWithCustomAction(Context context,
							UMessage msg) {
						Toast.makeText(context, msg.custom,
								Toast.LENGTH_LONG).show();
					}
				};
				pushAgent.setNotificationClickHandler(notificationClickHandler);
				// Runs at the end of initialization, so AppState.storagePath is set once onCreate
				// returns.
				initStorageDir();
	}

	
	private void handlePushMessage(UMessage msg){
		
	}
	
	/**
	 * Uses external storage when it is mounted, otherwise the app cache directory. Its
	 * "emonitorcn" subdirectory is created if missing, and the absolute path is stored in
	 * AppState.storagePath.
	 */
	public void initStorageDir(){
		storageDir = null;
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 storageDir = Environment.getExternalStorageDirectory();  
		 }
		 else {
			 storageDir = this.getCacheDir();
		 }
		 // java.io.File resolves the child against storageDir even with the leading slash, giving
		 // storageDir/emonitorcn.
		 File appDir = new File(storageDir, "/emonitorcn");
		 if(!appDir.exists())
			 appDir.mkdirs();
		  
		 // Only the static AppState.storagePath receives the subdirectory; the instance's
		 // storageDir keeps the parent directory.
		 AppState.storagePath = appDir.getAbsolutePath();	
	}
	   
	 
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Runs the five loaders for the station currently in StationPacInfo, in order, and returns 0
	 * at the first one that reports false, which leaves the later data unloaded; otherwise it
	 * returns 1. The year, month and day loaders only append, so a second call adds duplicate
	 * entries unless the lists were cleared first, as the reload methods do.
	 */
	public Long loadAllData(){		
		try{
			if(!loadSunAndEnvironment(StationPacInfo.get()))
				return 0L;
			if(!loadYearValues(StationPacInfo.get()))
				return 0L;
			if(!loadMonthValues(StationPacInfo.get()))
				return 0L;	
			if(!loadDayValues(StationPacInfo.get()))
				return 0L;
			if(!loadInverters(StationPacInfo.get()))
				return 0L;
		}catch(Exception e){
			Log.e("EMonitorCNApp", "getData:" +e.getMessage());
		}
		return 1L;
	}

	/**
	 * Parses alternating time and value fields. For "+08:00|1.5|09:00|2.0*", the '+' is cut and
	 * the first pass takes "08:00" and "1.5", leaving "09:00|2.0*". The second pass finds no '|'
	 * after "09:00", so it reads the value up to '*' as "2.0". The loop then stops because no '|'
	 * is left.
	 */
	private boolean loadDayValues(StationPacInfo s){
		try{
			// A null response makes length() throw, and the catch turns that into false. An empty
			// response returns false without a toast, unlike a timeout.
			String content = ApiClient.getGroupedDayData(s.psid);
			if(content.length()==0)
				return false;
			if(content.equalsIgnoreCase("timeout")){
				showMessageToast("network timeout!");
				return false;
			}
			if(content.startsWith("+") && content.endsWith("*")){
				content = content.substring(1);
				// The test is > 0, so a time field that is empty at the start of the remaining
				// text ends the loop early.
				while(content.indexOf("|")>0){
					String time = content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					String value;
					if(content.indexOf("|")>0){
						value = content.substring(0, content.indexOf("|"));
						content = content.substring(content.indexOf("|")+1);
					}else{
						value = content.substring(0, content.indexOf("*"));
					}			
					PeriodValue a_periodValue = new PeriodValue();
					a_periodValue.pacTime = time;
					// A non-numeric value throws here. The catch returns false, but the values
					// already appended stay in dayValues.
					a_periodValue.PeriodPacValue = Double.valueOf(value);
					s.dayInfo.dayValues.add(a_periodValue);
				}
			}else{
				return false;
			}			
			return true;
		}catch(Exception e){
			Log.e("EMonitorCNApp", "getStationDayGenerateByNet:" +e.getMessage());
		}
		return false;
	}
	
	/**
	 * Each reload clears its list first because the loaders only append. On failure the list can
	 * be left empty or partly filled.
	 */
	public boolean reloadYearValues(){
		StationPacInfo.get().yearInfo.yearValues.clear();
		return loadYearValues(StationPacInfo.get());
	}
	
	public boolean reloadMonthValues(){
		StationPacInfo.get().monthInfo.monthValues.clear();
		return loadMonthValues(StationPacInfo.get());
	}
	
	public boolean reloadDayValues(){
		StationPacInfo.get().dayInfo.dayValues.clear();
		return loadDayValues(StationPacInfo.get());
	}
	
	/**
	 * Refreshes only the sun and environment fields of the current station.
	 */
	public boolean loadSunInfo(){		
		return loadSunAndEnvironment(StationPacInfo.get());
	}
	
 	/**
 	 * Fields after '+': 0 is skipped, then 1 name, 2 status, 3 capacity, 4 power, 5 today's value,
 	 * 6 today's income, 7 total value and 8 total income. Fields 9 to 14 are skipped, 15 goes to
 	 * stringPair.second, 16 goes to stringPair.first, and the last field becomes
 	 * pacYesterday. Only the first character is dropped; the '+' and '*' framing is not checked.
 	 */
 	public boolean loadStationDetail(){
		try{
		String psid = StationPacInfo.get().psid;
		String content = ApiClient.getPsDetail(psid, ApiClient.userId);
		// Null, empty and "timeout" responses all return false here, with no toast.
		if(content==null||content.equals("")||content.equalsIgnoreCase("timeout"))
			return false;
		content = content.substring(1);
		// If no '|' follows the first character, nothing is assigned and the method still returns
		// true.
		if(content.indexOf("|")>0){
			content.substring(0, content.indexOf("|"));
			String tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0, content.indexOf("|"));
			String sName = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sRunState = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sCapacity = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sPower = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sTodayEValue = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sTodayIncome = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sTotalValue = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0,content.indexOf("|"));
			String sTotalIncome = tmp;
			content = content.substring(content.indexOf("|")+1);
			// Each pass drops one more field. When no '|' remains, indexOf gives -1 and
			// substring(0) leaves the text unchanged, so a short response does not fail here. It
			// fails at the next cut, where substring(0, -1) throws and the catch returns false.
			int c = 0;
			while(c<6){
				content = content.substring(content.indexOf("|")+1);
				c++;
			}
			AppState.stringPair = new AppState.StringPair();
			tmp = content.substring(0, content.indexOf("|"));
			AppState.stringPair.second = tmp;
			content = content.substring(content.indexOf("|")+1);
			tmp = content.substring(0, content.indexOf("|"));
			AppState.stringPair.first = tmp;
			content = content.substring(content.indexOf("|")+1);
			// split drops trailing empty strings, so the last element is the last non-empty field.
			// For a remainder "x|y|3.2*" that element is "3.2*", and cutting its final character
			// gives "3.2".
			String[] tmps = content.split("\\|");
			// last field carries the trailing '*' terminator
			String sYesEnergy = tmps[tmps.length - 1].substring(0, tmps[tmps.length - 1].length() - 1);
			
			// The station is updated in place with no initial() call, so psid, picture and the
			// loaded lists are kept and only these nine fields change.
			StationPacInfo.get().name = sName;
			StationPacInfo.get().status = sRunState;
			StationPacInfo.get().capacity = sCapacity;
			StationPacInfo.get().power = sPower;
			StationPacInfo.get().valueToday = sTodayEValue;
			StationPacInfo.get().incomeToday = sTodayIncome;
			StationPacInfo.get().totalValue = sTotalValue;
			StationPacInfo.get().totalIncome = sTotalIncome;
			StationPacInfo.get().pacYesterday = sYesEnergy;
		}
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Reads the environment frame for the current station's psid. A null, empty or timeout
	 * response shows a toast and returns false, while a frame with no '|' returns true and changes
	 * nothing.
	 */
	private boolean loadSunAndEnvironment(StationPacInfo s){
		try{
			String content = ApiClient.getEnvironmentDetail(s.psid);
			if(content==null||content.equalsIgnoreCase("timeout")||content.equals("")){
				showMessageToast("network timeout!");
				return false;
			}
			if(content.startsWith("+") && content.endsWith("*")){
				if(content.indexOf("|")>0){
					
					if(!content.startsWith("+") || !content.endsWith("*"))
						return false;
					// Stripping the '+' and '*' first makes contents[0] the first field and keeps
					// the '*' off the last one.
					String content1 = content.substring(1, content.length()-1);
					String[] contents = content1.split("\\|");
					if(content1.length()<14)
						return false;
					// Fields 2, 4 and 3 are written before field 13 is read. A response with 5 to
					// 13 fields therefore throws after those three are set, and the catch returns
					// false with that partial update in place.
					s.sun_pac = contents[2];
					s.environment_tp = contents[4];
					s.battery_tp = contents[3];
					s.sun_hour = contents[13];
				}else{
					return true;
				}
			}else{
				return false;
			}			
			return true;
		}catch(Exception e){
			Log.e("EMonitorCNApp", "getStationYearGenerateByNet:" +e.getMessage());
		}
		return false;
	}
	
	/**
	 * Each record has four fields: an unused field, the month number, the value and another unused
	 * field. For "+x|01|12.5|y|x|02|8.0|y*" it yields month 01 with 12.5 and month 02 with 8.0.
	 * After the last record the remaining text "y*" holds no '|', which ends the loop.
	 */
	private boolean loadYearValues(StationPacInfo s){
		try{
			String content = ApiClient.getPsYearData(s.psid);
			if(content.length()==0)
				return false;
			if(content.equalsIgnoreCase("timeout")){
				showMessageToast("network timeout!");
				return false;
			}
			if(content.startsWith("+") && content.endsWith("*")){
				content = content.substring(1);
				while(content.indexOf("|")>0){
					content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					String tmp1 = content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					// The value must be followed by '|'. Otherwise substring(0, -1) throws, and
					// the catch returns false after the earlier months were already added.
					String tmp = content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					MonthValue a_month_value = new MonthValue();
					a_month_value.month_no = tmp1;
					a_month_value.monthPacValue = Double.parseDouble(tmp);
					s.yearInfo.yearValues.add(a_month_value);
					// The else branch leaves content unchanged, so the loop ends because no '|' is
					// left.
					if(content.indexOf("|")>0){	
						content.substring(0, content.indexOf("|"));
						content = content.substring(content.indexOf("|") + 1);
					}else{
						content.substring(0, content.length() - 1);
					}
				}
			}else{
				return false;
			}			
			return true;
		}catch(Exception e){
			Log.e("EMonitorCNApp", "getStationYearGenerateByNet:" +e.getMessage());
		}
		return false;
	}
	
	/**
	 * Uses the same four-field record walk as loadYearValues. The second field is a date and the
	 * third is that day's value, and each record is appended to monthInfo.monthValues as a
	 * DayValue.
	 */
	private boolean loadMonthValues(StationPacInfo s){
		try{
			String content = ApiClient.getPsMonthData(s.psid);
			if(content.length()==0)
				return false;
			if(content.equalsIgnoreCase("timeout")){
				showMessageToast("network timeout!");
				return false;
			}
			if(content.startsWith("+") && content.endsWith("*")){
				content = content.substring(1);
				while(content.indexOf("|")>0){
					content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					String tmpDate = content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					String tmp = content.substring(0, content.indexOf("|"));
					content = content.substring(content.indexOf("|")+1);
					DayValue a_dayValue = new DayValue();
					a_dayValue.date = tmpDate;
					a_dayValue.dayPacValue = Double.parseDouble(tmp);
					s.monthInfo.monthValues.add(a_dayValue);
					if(content.indexOf("|")>0){	
						content.substring(0, content.indexOf("|"));
						content = content.substring(content.indexOf("|") + 1);
					}else{
						content.substring(0, content.length() - 1);
					}
				}
			}else{
				return false;
			}			
			return true;
		}catch(Exception e){
			Log.e("EMonitorCNApp", "getStationMonthGenerateByNet:" +e.getMessage());
		}
		return false;
	}
	
	/**
	 * Fetches weather for the given Station's id rather than the id in StationPacInfo and writes
	 * it into the WeatherPacInfo singleton. Null, empty and timeout responses return false without
	 * a toast.
	 */
	public boolean loadWeather(Station a_station){
		try{
		String psid = a_station.id;
		String content = ApiClient.getNewWeather(psid, ApiClient.userId);
		if(content==null||content.equals("")||content.equalsIgnoreCase("timeout"))
			return false;
		
		if(content.startsWith("+") && content.endsWith("*")){
			if(content.indexOf("|")>0){
				// The raw frame is split, so strs[0] still carries the '+', and the indices match
				// loadSunAndEnvironment's stripped split. Index 1 holds the data source.
				String[] strs = content.split("\\|");
				String sun_pac =  strs[2];
				String environment_tp =  strs[4];
				String battery_tp =  strs[3];
				String sun_hour =  strs[13];
				String wind_speed = strs[5];
				String humidity = strs[7];
				String data_sources = strs[1];
				
				// Every field is read before any is written. A response with fewer than 14 fields
				// throws on strs[13], and WeatherPacInfo keeps its previous values.
				WeatherPacInfo.get().sun_pac = sun_pac;
				WeatherPacInfo.get().environment_tp = environment_tp;
				WeatherPacInfo.get().battery_tp = battery_tp;
				WeatherPacInfo.get().sun_hour = sun_hour;
				WeatherPacInfo.get().wind_speed = wind_speed;
				WeatherPacInfo.get().humidity = humidity;
				WeatherPacInfo.get().data_sources = data_sources;
					
			}
		 }else{
			 return false;
		 }
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Same field layout as loadStationDetail, but the frame is checked. StationPacInfo is reset
	 * only after every field has parsed, so a malformed response throws before the previous
	 * station is replaced. selectedStationName and stringPair are assigned earlier and change
	 * even then.
	 */
	public boolean loadStation(Station a_station){
		try{
		String psid = a_station.id;
		String content = ApiClient.getPsDetail(psid, ApiClient.userId);
		if(content==null||content.equals("")||content.equalsIgnoreCase("timeout"))
			return false;
		if(content.startsWith("+") && content.endsWith("*")){
			content = content.substring(1);
			if(content.indexOf("|")>0){
				// The picture comes from the Station object, not from the response.
				String sPicture = a_station.picurl;
				AppState.selectedStationName = a_station.name;
				content.substring(0, content.indexOf("|"));
				String tmp;
				content = content.substring(content.indexOf("|")+1);		
				tmp = content.substring(0, content.indexOf("|"));
				String sName = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sRunState = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sCapacity = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sPower = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sTodayEValue = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sTodayIncome = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sTotalValue = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0,content.indexOf("|"));
				String sTotalIncome = tmp;
				content = content.substring(content.indexOf("|")+1);
				int c = 0;
				while(c<6){
					content = content.substring(content.indexOf("|")+1);
					c++;
				}
				AppState.stringPair = new AppState.StringPair();
				tmp = content.substring(0, content.indexOf("|"));
				AppState.stringPair.second = tmp;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0, content.indexOf("|"));
				AppState.stringPair.first = tmp;
				content = content.substring(content.indexOf("|")+1);
				String[] tmps = content.split("\\|");
				String sYesEnergy = tmps[tmps.length - 1].substring(0, tmps[tmps.length - 1].length() - 1);
				
				// After initial(), psid is set from the Station, and the other loaders read it
				// back through StationPacInfo.get().
				StationPacInfo.initial();
				StationPacInfo.get().psid = a_station.id;
				StationPacInfo.get().name = sName;
				StationPacInfo.get().status = sRunState;
				StationPacInfo.get().capacity = sCapacity;
				StationPacInfo.get().power = sPower;
				StationPacInfo.get().valueToday = sTodayEValue;
				StationPacInfo.get().incomeToday = sTodayIncome;
				StationPacInfo.get().totalValue = sTotalValue;
				StationPacInfo.get().totalIncome = sTotalIncome;
				StationPacInfo.get().picture = sPicture;
				StationPacInfo.get().pacYesterday = sYesEnergy;
				// deviceInfo is rebuilt from the same picture, power and capacity, so it matches
				// the newly selected station.
				AppState.deviceInfo = new AppState.DeviceInfo(sPicture, sPower, sCapacity);
			}
		}else{
			return false;
		}
		
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * The id is read from StationPacInfo.get().psid, not from a_station; a_station only receives
	 * the parsed list.
	 */
	public boolean loadInverters(StationPacInfo a_station){
		try{
		
		String content = ApiClient.getInverterDevice(StationPacInfo.get().psid);
		if(content==null|| content.length()==0)
			return false;
		
		if(content.equalsIgnoreCase("timeout")){
			return false;
		}
		if(content.startsWith("+") && content.endsWith("*")){
			content = content.substring(1);
			Inverter inverterTmp;
			ArrayList<Inverter> lstInverter = new ArrayList<Inverter>();
			int no = 1;
			// Each record holds an id, a name, today's value and a state. For
			// "+I1||3.2kWh|1|I2|B|1.1MWh|0*" it gives I1 with a generated name, value "3.2kWh" and
			// state "1", then I2 named B, whose state comes from "0*" minus the last character.
			// content then holds no '|' and the loop ends.
			while(content.indexOf("|")>0){
				inverterTmp = new Inverter();
				String tmp = "";
				String tmpName = "";
				tmp = content.substring(0, content.indexOf("|"));
				inverterTmp.id = tmp;
				content = content.substring(content.indexOf("|")+1);		
				tmp = content.substring(0, content.indexOf("|"));
				// An empty name gets the fixed prefix plus a counter that starts at 1 and advances
				// only for unnamed inverters, so the second unnamed one is numbered 2 however many
				// named ones come before it.
				if(tmp.length()>0){
					tmpName = tmp;
				}else{
					tmpName = "逆变器"+no++;
				}
				inverterTmp.name = tmpName;
				content = content.substring(content.indexOf("|")+1);
				tmp = content.substring(0, content.indexOf("|"));
				inverterTmp.todayevalue = tmp;
				content = content.substring(content.indexOf("|")+1);
				// With no further '|', this is the last record and its state ends in '*'. content
				// is not advanced, so the loop condition ends the walk.
				if(content.indexOf("|")>-1){
					tmp = content.substring(0, content.indexOf("|"));
					inverterTmp.state = tmp;
					content = content.substring(content.indexOf("|")+1);
				}else{
					tmp = content.substring(0, content.length() - 1);
					inverterTmp.state = tmp;
				}
				
				lstInverter.add(inverterTmp);
			}
				
			// The previous list is replaced only when at least one inverter parsed. A frame with
			// no records leaves the list untouched and still returns true.
			if(lstInverter.size()>0){
				a_station.InverterList.clear();
				a_station.InverterList.addAll(lstInverter);
				sortInverters(a_station.InverterList);
			}
		}else{
			return false;
		}
		return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Sorts in place, ascending by today's value after unit normalization; the returned list is
	 * the same object.
	 */
	private ArrayList<Inverter> sortInverters(ArrayList<Inverter> list){
		Collections.sort(list, new Comparator<Inverter>(){
            @Override
            public int compare(Inverter arg0, Inverter arg1) {
                // A value that fails to parse, including null or empty, compares as 0.0, so such
                // inverters sort together with the zero-output ones.
                Double one=0.0,two=0.0;
                try{
                	one = Double.parseDouble(parseEnergyValue(arg0.todayevalue));
				}catch(Exception e){}
                try{
                	two = Double.parseDouble(parseEnergyValue(arg1.todayevalue));
				}catch(Exception e){}
                return one.compareTo(two);
            }
        });
		return list;
	}
	
	/**
	 * Turns a value with a unit suffix into a plain number string. Text containing 'k' loses its
	 * last three characters, so "3.2kWh" gives "3.2". Text containing 'M' loses its last four
	 * characters and is scaled by 1000, so "1.5 MWh" gives "1500.0". Anything else, including
	 * null, comes back unchanged.
	 */
	private String parseEnergyValue(String str){
		if(str!=null){
    	if(str.indexOf("k")>0){
    		return str.substring(0, str.length() - 3);
    		
    	}else if(!str.equals("") && str.indexOf("M")>0){
    		String temp = str.substring(0, str.length() - 4);
    		return ""+Double.valueOf(temp)*1000;
    	}
		}
    	return str;
	}
	
	/**
	 * The loaders call this on background threads, and the Application has no window for a
	 * dialog, so the message is shown as a toast posted to the main thread.
	 */
	public void showMessageToast(final String msg){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The application itself serves as the toast's Context.
				Toast.makeText(EmonitorCNApp.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
