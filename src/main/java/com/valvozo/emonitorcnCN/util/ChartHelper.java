/*
 * Static helpers for the UI: builders and stylers for AChartEngine renderers, mapping of server
 * status values to display text and codes, width-aware truncation of mixed Chinese and Latin text,
 * "H:mm" time arithmetic, the app version name, update-dialog texts and popup sizing. statusText
 * and applyChartStyle read AppState, and statusText also writes AppState.statusCode, so their
 * results depend on that shared state.
 */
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

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHelper {
	/**
	 * Returns a renderer with one filled line series in a light peach color, an X axis fixed from
	 * 0 to powerCapacity, and panning and zoom turned off. The Y maximum is set only when max is
	 * positive; otherwise the library chooses it. Sizes set twice keep the later value, so axis
	 * titles and the legend end at 30 and labels at 32.
	 */
	public static XYMultipleSeriesRenderer createRenderer(
			double max, double powerCapacity, int linesColor, int axesColor,
			int labelsColor, int belowLineColor, String strK, String strM, Context context) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setAxisTitleTextSize(16.0F);
		renderer.setChartTitleTextSize(20.0F);
		renderer.setLegendTextSize(15.0F);
		renderer.setXAxisMin(0.0);
		renderer.setXAxisMax(powerCapacity);
		renderer.setAxesColor(Color.WHITE);
		renderer.setGridColor(Color.WHITE);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		if (max > 0) {
			renderer.setYAxisMax(max);
		}

		renderer.setXRoundedLabels(true);
		renderer.setAxisTitleTextSize(30.0F);
		renderer.setLegendTextSize(30.0F);
		renderer.setLabelsTextSize(32.0F);
        
        // createFromAsset throws if fonts/Arial.ttf is missing from the assets, and the font is
        // loaded again on each call.
        Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");
        renderer.setTextTypeface(type);
        renderer.setPointSize(1.0F);
        renderer.setLegendHeight(100);
		// AChartEngine reads the margins as top, left, bottom, right; the margin color has alpha
		// 0, so the area outside the plot is transparent.
		renderer.setMargins(new int[] { 20, 30, 15, 10 });
		renderer.setMarginsColor(0x00FF0000);
		// 0 turns off the automatic numeric X labels.
		renderer.setXLabels(0);
		renderer.setShowLabels(true);
		renderer.setShowGrid(true);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.rgb(248, 204, 166));
		//点类型
		r.setPointStyle(org.achartengine.chart.PointStyle.POINT);
		r.setFillPoints(true);
		r.setShowLegendItem(false);
		r.setLineWidth(4.0F);
		renderer.setShowGridX(true);
		renderer.setShowGridY(true);
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(Color.rgb(248, 204, 166));
		renderer.addSeriesRenderer(r);
		
		return renderer;
	}

	/**
	 * Adds one series renderer per color in array order, so series i is drawn in colors[i]. An
	 * empty array gives a renderer with no series, which applyChartStyle cannot handle because it
	 * reads series 0.
	 */
	public static XYMultipleSeriesRenderer createColorRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16.0F);
		renderer.setChartTitleTextSize(20.0F);
		renderer.setLabelsTextSize(25.0F);
		renderer.setLegendTextSize(25.0F);
		
		for (int color : colors) {
			org.achartengine.renderer.SimpleSeriesRenderer r = new org.achartengine.renderer.SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Restyles an existing renderer that must already hold at least one series renderer. The Y
	 * axis always starts at 0, because setYAxisMin(0.0) runs after the call that takes ymin.
	 */
	public static void applyChartStyle(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xAxis, String yAxis, double xmin,
			double xmax, double ymin, double ymax, int axesColor,
			int labelsColor, Context context) {		
		renderer.setChartTitle(chartTitle);
		renderer.setXAxisMin(xmin);
		renderer.setXAxisMax(xmax);
		renderer.setYAxisMin(ymin);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setAxisTitleTextSize(30.0F);
		renderer.setLegendTextSize(30.0F);
		renderer.setLabelsTextSize(25.0F);
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");
		renderer.setTextTypeface(type);
			
		renderer.setAxesColor(axesColor);
		renderer.setYAxisMin(0.0);

		// A positive ymax of 1000 or more is first divided by 1000, and then 10 percent headroom
		// is added: 2500 becomes 2.5 and then 2.75, while 400 becomes 440. A zero or negative ymax
		// leaves the maximum unset.
		if (ymax > 0) {
			if(ymax>=1000)
			{
				ymax=ymax / 1000;
			}
			
			renderer.setYAxisMax(ymax/10+ymax);
          
		}

		renderer.setYLabels(AppState.yLabelCount);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
		renderer.setLegendHeight(100);
		renderer.setMargins(new int[] { 10, 30, 15, 10 });
		renderer.setMarginsColor(0x00FF0000);
		renderer.setShowLabels(true);
		renderer.setShowGrid(true);
		renderer.setXLabels(0);
		renderer.setGridColor(Color.WHITE);
		renderer.setYLabels(10);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setBarSpacing(0.2f);
		if (xmin != 0) {
			renderer.setXLabelsAngle(-60.0F);
		} else {
			renderer.setXLabelsAngle(-60.0F);
		}
	}

	/**
	 * Converts each "H:mm" string to minutes since midnight and returns time2 minus time1: "08:30"
	 * and "10:15" give 510 and 615, so the result is 105. It is negative when time2 is earlier,
	 * and a string without ':' or with seconds makes substring or parseInt throw.
	 */
	public static long minutesBetween(String time1, String time2) {
		long minutes1 = Integer.parseInt(time1.substring(0, time1.indexOf(":"))) * 60 + Integer.parseInt(time1.substring(time1.indexOf(":") + 1));
		long minutes2 = Integer.parseInt(time2.substring(0, time2.indexOf(":"))) * 60 + Integer.parseInt(time2.substring(time2.indexOf(":") + 1));
		return minutes2 - minutes1;
	}
	
	/**
	 * Takes either the numeric code or the Chinese label, returns the matching
	 * AppState.statusTexts entry and stores the code in AppState.statusCode. Slot order differs
	 * from code order: code 3 uses slot 1 and code 1 uses slot 5. Null, empty or unknown input
	 * returns "" and leaves statusCode unchanged.
	 */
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
	
	/**
	 * Same mapping as statusText but without touching AppState; null, empty or unknown input
	 * yields 0, the same result as "0".
	 */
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
	
	/**
	 * Fits s to about len display columns, counting each CJK ideograph in U+4E00 to U+9FA5 as two.
	 * A string that already fits comes back unchanged; otherwise each such ideograph at an index
	 * no greater than the shrinking len lowers len by one, and the first len characters get "..."
	 * appended. Example: "ab中文cd" with len 5 has width 8, the ideographs at 2 and 3 lower len to
	 * 3, and the result is "ab中...". synchronized locks the ChartHelper class.
	 */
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
		    
		    return s.substring(0, len) + "...";
		}
	
	/**
	 * Counts each ideograph in U+4E00 to U+9FA5 as 2 and every other char as 1, so "ab中" gives 4;
	 * null throws.
	 */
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
	
	/**
	 * Returns the installed package's versionName, or "0" if the package manager cannot find the
	 * package.
	 */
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
	
	/**
	 * Creates a throwaway AppState only to build the inner DialogTexts; with a null context, all
	 * three fields stay null.
	 */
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
	
	/**
	 * Flag 0 gives a height of 330 px, 1 gives 230 px and any other flag gives 0; the width is a
	 * third of the display width by integer division, so 1080 gives 360.
	 */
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
