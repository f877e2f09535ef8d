package com.valvozo.emonitorcnCN.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.widget.PopupWindow;

import com.valvozo.emonitorcnCN.R;

import org.achartengine.h.d_2;
import org.achartengine.h.e;

public class ChartHelper {
	public static d_2 createRenderer(
			double max, double powerCapacity, int linesColor, int axesColor,
			int labelsColor, int belowLineColor, String strK, String strM, Context context) {
		d_2 renderer = new d_2();

		renderer.e(16.0F);
		renderer.a(20.0F);
		renderer.c(15.0F);
		renderer.c(0.0);
		renderer.b(powerCapacity);
		renderer.b(-1);
		renderer.v(-1);
		renderer.a(Paint.Align.RIGHT);

		if (max > 0) {
			renderer.d(max);
		}

		renderer.i(true);
		renderer.e(30.0F);
		renderer.c(30.0F);
		renderer.b(32.0F);
        
        Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");
        renderer.a(type);
        renderer.g(1.0F);
        renderer.d(100);
		renderer.a(new int[] { 20, 30, 15, 10 });
		renderer.w(16711680);
		renderer.x(0);
		renderer.e(true);
		renderer.b(true);
		renderer.g(false);
		renderer.a(false, false);
		renderer.h(false);
		renderer.b(false, false);
		renderer.c(-1);
		renderer.a(0, -1);
		renderer.y(-1);
		
		e r = new e();
		r.a(Color.rgb(248, 204, 166));
		//点类型
		r.a(org.achartengine.f.e.POINT);
		r.d(true);
		r.b(false);
		r.a(4.0F);
		renderer.c(true);
		renderer.d(true);
		r.c(true);
		r.b(Color.rgb(248, 204, 166));
		renderer.a(r);
		
		return renderer;
	}

	public static d_2 createColorRenderer(int[] colors) {
		d_2 renderer = new d_2();
		renderer.e(16.0F);
		renderer.a(20.0F);
		renderer.b(25.0F);
		renderer.c(25.0F);
		
		for (int color : colors) {
			org.achartengine.h.c_2 r = new org.achartengine.h.c_2();
			r.a(color);
			renderer.a(r);
		}
		return renderer;
	}

	public static void applyChartStyle(d_2 renderer,
			String chartTitle, String xAxis, String yAxis, double xmin,
			double xmax, double ymin, double ymax, int axesColor,
			int labelsColor, Context context) {		
		renderer.a(chartTitle);
		renderer.c(xmin);
		renderer.b(xmax);
		renderer.e(ymin);
		renderer.a(Paint.Align.RIGHT);
		renderer.e(30.0F);
		renderer.c(30.0F);
		renderer.b(25.0F);
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");
		renderer.a(type);
			
		renderer.b(axesColor);
		renderer.e(0.0);

		if (ymax > 0) {
			if(ymax>1000)
			{
				ymax=ymax / 1000;
			}
			
			renderer.d(ymax/10+ymax);
          
		}

		renderer.z(AppState.chartColor);
		renderer.a(0, -1);
		renderer.y(-1);
		renderer.a(0).a(false);
		renderer.d(100);
		renderer.a(new int[] { 10, 30, 15, 10 });
		renderer.w(16711680);
		renderer.e(true);
		renderer.b(true);
		renderer.x(0);
		renderer.v(-1);
		renderer.z(10);
		renderer.g(false);
		renderer.a(false, false);
		renderer.h(false);
		renderer.b(false, false);
		renderer.f(false);
		renderer.a(0.20000000298023224);
		if (xmin != 0) {
			renderer.h(-60.0F);
		} else {
			renderer.h(-60.0F);
		}
	}

	public static long minutesBetween(String time1, String time2) {
		long minutes1 = Integer.parseInt(time1.substring(0, time1.indexOf(":"))) * 60 + Integer.parseInt(time1.substring(time1.indexOf(":") + 1));
		long minutes2 = Integer.parseInt(time2.substring(0, time2.indexOf(":"))) * 60 + Integer.parseInt(time2.substring(time2.indexOf(":") + 1));
		return minutes2 - minutes1;
	}
	
	public static String statusText(String str) {
        String status = "";
        
        if (str == null || str.equals("")) {
            return "";
        }
        
        if (str.equals("0") || str.equals("正常")) {
            status = AppState.statusTexts[0];
            AppState.statusCode = 0;
        } else if (str.equals("3") || str.equals("停机")) {
        	status = AppState.statusTexts[1];
        	AppState.statusCode = 3;
        } else if (str.equals("2") || str.equals("通信异常")) {
        	status = AppState.statusTexts[2];
        	AppState.statusCode = 2;
        } else if (str.equals("4") || str.equals("故障")) {
        	status = AppState.statusTexts[3];
        	AppState.statusCode = 4;
        } else if (str.equals("5") || str.equals("部分停机")) {
        	status = AppState.statusTexts[4];
        	AppState.statusCode = 5;
        } else if (str.equals("1") || str.equals("不在线")) {
        	status = AppState.statusTexts[5];
        	AppState.statusCode = 1;
        }
        
        return status;
    }
	
	public static int statusCode(String str) {
        int code = 0;
        
        if (str == null || str.equals("")) {
            return code;
        }
        
        if (str.equals("0") || str.equals("正常")) {
        	code = 0;
        } else if (str.equals("3") || str.equals("停机")) {
        	code = 3;
        } else if (str.equals("2") || str.equals("通信异常")) {
        	code = 2;
        } else if (str.equals("4") || str.equals("故障")) {
        	code = 4;
        } else if (str.equals("5") || str.equals("部分停机")) {
        	code = 5;
        } else if (str.equals("1") || str.equals("不在线")) {
        	code = 1;
        }
        
        return code;
    }
	
	public static  synchronized String truncate(String s, int len) {
		
		    if (s == null || s.equals("")|| len <= 0) { 
		        return "";
		    }
		    
		    int stringLen = displayLength(s);
		    if (stringLen <= len) {
		        return s;
		    }
		    
		    for (int index = 0; index < s.length(); index ++) {
		        String substring = s.substring(index, index + 1);
		        String chinesePattern = "[\u4e00-\u9fa5]"; //find Chinese words
		        
		        if (substring.matches(chinesePattern) && index <= len) {
		            len--;
		        }
		    }
		    
		    String result = s.substring(0, len) + "...";
		    
		    return result;
		}
	
	public static int displayLength(String value) {
		    int valueLength = 0;
		    String chinesePattern = "[\u4e00-\u9fa5]"; //find Chinese words
		    
		    for (int index = 0; index < value.length(); index ++) {
		        String substring = value.substring(index, index + 1);
		        if (substring.matches(chinesePattern)) {
		            valueLength += 2;
		        } else {
		            valueLength += 1;
		        }
		    }
		    
		    return valueLength;
		}
	
	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String version = "0";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			
		}
		if(packInfo!=null)
			version = packInfo.versionName;
		return version;

	}
	
	public static AppState.DialogTexts getDialogTexts(Context context) {
		AppState state = new AppState();  
		  AppState.DialogTexts data = state.new DialogTexts();  
	      if (context != null) {
	      	data.title = context.getResources().getString(R.string.check_update_dialog_title);
	      	data.content = context.getResources().getString(R.string.new_version_info);
	      	data.confirmLabel = context.getResources().getString(R.string.check_update_dialog_ok);
	      }
	      
	      return data;
		}
	
	public static void setPopupSize(Display display, PopupWindow popupWindow, int flag) {
		int height = 0;
		
		switch (flag) {
		case 0:
			height = 330;
			break;
		case 1:
			height = 230;			
			break;
		default:
			break;
		}
		
		popupWindow.setHeight(height);
		popupWindow.setWidth(display.getWidth()/3);

	}
	
}
