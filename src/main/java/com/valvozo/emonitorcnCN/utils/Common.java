/*
 * Static helpers used across the app: builders for line and bar chart renderers, parsers that turn
 * status, weather and money text into codes or numbers, width-based string trimming, and small
 * Android lookups for the version, dp size, popup size and string resources. A bar chart is drawn
 * by first creating the renderer and its series with buildBarRenderer, then applying axis ranges
 * and styling with setChartSettings, which reads series 0 and so needs at least one series
 * renderer. ChineseToEnglish writes Contants.stationStatus as a side effect, and setChartSettings
 * reads Contants.perY, so both share mutable state held in Contants. None of the methods keeps
 * state of its own.
 */
package com.valvozo.emonitorcnCN.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.widget.PopupWindow;

import com.valvozo.emonitorcnCN.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 
 * 类说明：通用类
 */
public class Common {

	/**
	 * 方法说明：设置曲线样式
	 * 
	 * @param max
	 *            Y轴最大值
	 * @param maxX
	 *            X轴最大值
	 * @param context
	 *            用于加载字体
	 */
	public static XYMultipleSeriesRenderer buildLineRenderer(double max,
			double maxX, int axesColor, int labelsColor, int fillPointsColor,
			int pointsStrokeColor, String yTitle, String xTitle,
			Context context) {
		// 1，创建一个XYMultipleSeriesRenderer对象
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 2，设置文本的大小
		renderer.setAxisTitleTextSize(16);
		// 3，设置图表标题文字大小
		renderer.setChartTitleTextSize(20);
		// 4，设置图例文字大小
		renderer.setLegendTextSize(15);
		// 5，设置X轴的最小值值
		renderer.setXAxisMin(0);
		// 6，设置X轴的最大值
		renderer.setXAxisMax(maxX);
		// 7，设置坐标的颜色
		renderer.setAxesColor(Color.WHITE);
		// 8，设置绘制轴的对齐方式
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 背景网格轴颜色
		renderer.setGridColor(Color.WHITE);
		// 如果设置了第i个系列的最大值或最小值， 则此值将被忽略。
		if (max > 0)
			renderer.setYAxisMax(max);
		// 将x标签舍入最接近的整数值。
		renderer.setXRoundedLabels(true);

		// These sizes replace the 16 and 15 set above for axis titles and legend, so 30 is what
		// the chart uses, and labels get 32.
		renderer.setAxisTitleTextSize(30);
		renderer.setLegendTextSize(30);
		renderer.setLabelsTextSize(32);
		// The font is loaded from assets on every call, so fonts/Arial.ttf must exist in the app's
		// assets.
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");

		renderer.setTextTypeface(font);
		renderer.setPointSize(1);
		renderer.setLegendHeight(100);
		// Margins are given as top, left, bottom, right in pixels, the order achartengine expects.
		renderer.setMargins(new int[] { 20, 30, 15, 10 });
		// 透明的红色（alpha为0）
		renderer.setMarginsColor(0x00FF0000);
		// Zero asks for no automatic numeric X labels.
		renderer.setXLabels(0);
		renderer.setShowLabels(true);
		renderer.setShowGrid(true);
		renderer.setZoomButtonsVisible(false);
		// 如果为true，则允许拖动；如果是假的，则没有拖动。
		renderer.setPanEnabled(false, false);
		// 如果该参数为真，则启用缩放;如果该参数的值是假的，则禁用缩放。
		renderer.setZoomEnabled(false);
		// 如果为true，则轴向所有类型的支持缩放;否则，如果
		// false，则缩放是禁用的。当两个参数的值为，rangeselect。
		renderer.setZoomEnabled(false, false);

		renderer.setLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		// 设置X轴的标签颜色
		renderer.setXLabelsColor(Color.WHITE);
		// 添加一个XYSeriesRendere对象
		XYSeriesRenderer r = new XYSeriesRenderer();
		// 设置样式
		r.setPointStyle(PointStyle.POINT);
		// 设置点是否做填充
		r.setFillPoints(true);
		// 设置改点的颜色
		r.setColor(Color.rgb(248, 204, 166));

		// The single series is kept out of the legend, so it draws no legend entry even though
		// legend space is reserved above.
		r.setShowLegendItem(false);
		// 设置系列线宽,值必须大于0
		r.setLineWidth(4);

		renderer.setShowGridX(true);
		renderer.setShowGridY(true);
		// 是否填充图形底部
		r.setFillBelowLine(true);
		// 设置填充颜色
		r.setFillBelowLineColor(Color.rgb(248, 204, 166));

		// 在XYMultipleSeriesRenderer对象中添加XYSeries对象
		renderer.addSeriesRenderer(r);

		// The renderer holds exactly one series renderer, so it pairs with a dataset of one
		// series.
		return renderer;
	}

	/**
	 * 方法说明：绘制柱状图XYMultipleSeriesRenderer
	 * 
	 * @param colors
	 *            图例颜色
	 * @return
	 */
	public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		// 定义一个XYMultipleSeriesRenderer对象
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置轴线包标签的字号大小
		renderer.setAxisTitleTextSize(16);
		// 设置图表的字号大小
		renderer.setChartTitleTextSize(20);
		// 设置文本显示的字符串
		renderer.setLabelsTextSize(25);
		// 设置显示的图例的字体大小
		renderer.setLegendTextSize(25);

		// 每种颜色添加一个SimpleSeriesRenderer对象
		for (int color : colors) {
			// 实例化一个SimpleSeriesRenderer对象
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			// Series renderers are added in array order, so colors[i] styles the i-th series of
			// the dataset.
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}

		// An empty colors array yields a renderer with no series, which setChartSettings cannot
		// take because it reads series 0.
		return renderer;

	}

	/**
	 * 方法说明：设置曲线图
	 * 
	 * @param renderer
	 *            根容器
	 * @param title
	 *            图表标题
	 * @param xTitle
	 *            X轴标签
	 * @param yTitle
	 *            Y轴标签
	 * @param xMin
	 *            X轴下限
	 * @param xMax
	 *            X轴上限
	 * @param yMin
	 *            Y轴下限
	 * @param yMax
	 *            Y轴上限
	 * @param axesColor
	 *            坐标轴线颜色
	 * @param labelsColor
	 *            坐标轴刻度颜色
	 */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor, Context context) {

		// 设置表的标题内容
		renderer.setChartTitle(title);
		// 设置X轴的最小值
		renderer.setXAxisMin(xMin);
		// 设置X轴的最大值
		renderer.setXAxisMax(xMax);
		// 设置Y轴的最小值
		renderer.setYAxisMin(yMin);
		// 设置Y轴的标签与刻度位于坐标轴的哪一边
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 设置坐标轴文本字符串的大小
		renderer.setAxisTitleTextSize(30);
		// Legend and label text sizes are fixed here, whatever the renderer builder set.
		renderer.setLegendTextSize(30);
		renderer.setLabelsTextSize(25);
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/Arial.ttf");
		renderer.setTextTypeface(font);
		// 设置坐标轴颜色
		renderer.setAxesColor(axesColor);
		// 设置Y轴可显示的最小值
		renderer.setYAxisMin(0);
		// The Y minimum was already forced to 0 just above, replacing yMin; a non-positive yMax
		// leaves the Y maximum unset, so the chart takes it from the data.
		if (yMax > 0) {
			if (yMax > 1000) {
				// Values over 1000 are shown in thousands: yMax 2500 becomes 2.5, and the next
				// step adds a tenth, giving 2.75; yMax 800 is not scaled and becomes 880.
				yMax = yMax / 1000;
			}
			// 按比例增加高度
			renderer.setYAxisMax(yMax + yMax / 10);
		}
		// 要在Y轴上显示的标签数量
		renderer.setYLabels(Contants.perY);
		// 设置Y轴的标签颜色
		renderer.setYLabelsColor(0, Color.WHITE);
		// 设置X轴的标签颜色
		renderer.setXLabelsColor(Color.WHITE);
		// 是否在柱形图的顶部显示图表值。该参数默认值是真的
		renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
		// 绘制图例之前围绕图例保留的空间
		renderer.setLegendHeight(100);
		// The transparent margin color lets the view's own background show around the plot area.
		renderer.setMargins(new int[] { 10, 30, 15, 10 });
		// 透明的红色（alpha为0）
		renderer.setMarginsColor(0x00FF0000);
		// 是否启用绘制轴标签
		renderer.setShowLabels(true);
		// 显示网格也叫网格是真的
		renderer.setShowGrid(true);
		// 如果x标签的数量不大于0，则compute标签将使用更少的x标签。
		// 总能保证x标签的数量。
		renderer.setXLabels(0);
		// 设置网格颜色
		renderer.setGridColor(Color.WHITE);
		// This replaces the Contants.perY count set above, so after this method the Y axis asks
		// for 10 labels.
		renderer.setYLabels(10);

		// 按钮是否可见
		renderer.setZoomButtonsVisible(false);
		// 允许用户在X轴上平移窗口。
		renderer.setPanEnabled(false, false);
		// 关掉所有类型的支持的缩放
		renderer.setZoomEnabled(false);
		// The two-argument form turns zoom off for X and Y separately, on top of the general
		// switch above.
		renderer.setZoomEnabled(false, false);
		// 显示或隐藏表的标签
		renderer.setShowLegend(false);
		// 设定一个数字到的百分比范围内的一组条在相同规模的柱状图。可以是负数或正数。
		// 应该是不小于0。默认值是0
		renderer.setBarSpacing(0.2f);
		// 设置X轴标签的角度
		if (xMin != 0) {
			// Both branches set the same -60 degree slant, so xMin does not change the label
			// angle.
			renderer.setXLabelsAngle(-60);
		} else {
			renderer.setXLabelsAngle(-60);
		}

	}

	/**
	 * 方法说明：计算两时间之间的相差分钟数
	 * 
	 * @param time1
	 *            时间1
	 * @param time2
	 *            时间2
	 * @return 相差时间（分钟）
	 */
	public static long timeDiff(String time1, String time2) {

		long resultMinute = 0;
		// Converts "H:MM" to minutes since midnight, e.g. "08:30" gives 8*60+30 = 510; text
		// without a colon makes indexOf return -1 and substring throw, and non-digit parts throw
		// NumberFormatException.
		long startTime = Integer.parseInt(time1.substring(0, time1.indexOf(":")))
				* 60
				+ Integer.parseInt(time1.substring(time1.indexOf(":") + 1));
		long endTime = Integer.parseInt(time2.substring(0, time2.indexOf(":")))
				* 60
				+ Integer.parseInt(time2.substring(time2.indexOf(":") + 1));
		// The result is end minus start, so "10:15" after "08:30" gives 615-510 = 105, and an
		// earlier time2 gives a negative count with no wrap past midnight.
		resultMinute = endTime - startTime;

		return resultMinute;
	}

	/**
	 * 方法说明：中文转换成英文
	 * 
	 * @param chinese
	 * @return
	 */
	public static String ChineseToEnglish(String chinese) {
		// Null or empty input returns "" and leaves Contants.stationStatus unchanged, and so does
		// text that matches no branch.
		String strRet = "";
		if (chinese == null || chinese.equals("")) {
			strRet = "";
		} else if (chinese.equals("0") || chinese.equals("正常")) {
			// Each branch accepts either the numeric code or its Chinese label, returns an entry
			// of Contants.statusString and records the code in Contants.stationStatus; the array
			// index is not the code, since code 3 reads index 1 and code 1 reads index 5.
			strRet = Contants.statusString[0];
			Contants.stationStatus = 0;
		} else if (chinese.equals("3") || chinese.equals("停机")) {
			strRet = Contants.statusString[1];
			Contants.stationStatus = 3;
		} else if (chinese.equals("2") || chinese.equals("通信异常")) {
			strRet = Contants.statusString[2];
			Contants.stationStatus = 2;
		} else if (chinese.equals("4") || chinese.equals("故障")) {
			strRet = Contants.statusString[3];
			Contants.stationStatus = 4;
		} else if (chinese.equals("5") || chinese.equals("部分停机")) {
			strRet = Contants.statusString[4];
			Contants.stationStatus = 5;
		} else if (chinese.equals("1") || chinese.equals("不在线")) {
			strRet = Contants.statusString[5];
			Contants.stationStatus = 1;
		}
		return strRet;

	}

	/**
	 * 方法说明：中文转换成数字
	 * 
	 * @param chinese
	 * @return
	 */
	public static int ChineseToNumber(String chinese) {
		// Uses the same code and label pairs as ChineseToEnglish but only returns the number and
		// writes no shared state; null, empty and unknown text all give 0, the same as code 0.
		int intRet = 0;
		if (chinese == null || chinese.equals("")) {
			intRet = 0;
		} else if (chinese.equals("0") || chinese.equals("正常")) {
			intRet = 0;
		} else if (chinese.equals("3") || chinese.equals("停机")) {
			intRet = 3;
		} else if (chinese.equals("2") || chinese.equals("通信异常")) {
			intRet = 2;
		} else if (chinese.equals("4") || chinese.equals("故障")) {
			intRet = 4;
		} else if (chinese.equals("5") || chinese.equals("部分停机")) {
			intRet = 5;
		} else if (chinese.equals("1") || chinese.equals("不在线")) {
			intRet = 1;
		}

		return intRet;

	}

	// 转换货币格式
	public static String getMoney(String money) {
		String strRet = "";
		if (money == null || money.equals("")) {
			strRet = "";
		} else {
			double dbM = 0;
			// The ten-thousand unit is checked first because its suffix also contains the plain
			// unit character; "1.5万円" splits to "1.5" and becomes 15000.
			if (money.indexOf("万円") != -1) {
				String[] m = money.split("万円");
				dbM = StringToDouble(m[0]);
				dbM = dbM * 10000;

			} else if (money.indexOf("円") != -1) {
				String[] m = money.split("円");
				dbM = StringToDouble(m[0]);
			}
			// Rounds half-up to two decimals and appends the unit: 15000 yields "15000.0円" because
			// double concatenation keeps ".0", and text with neither suffix leaves dbM at 0 and
			// yields "0.0円".
			double temp = doubleN(dbM, 2);

			strRet = temp + "円";
		}

		return strRet;

	}

	// 字符串转换成双精度数
	public static synchronized double StringToDouble(String value) {
		// Null, empty or non-numeric text gives 0, so a real zero and a parse failure look the
		// same; "1,234.5" passes isNumberic and parses as 1234.5.
		double dValue = 0;
		if (value == null || value.equals("")) {
			dValue = 0;
		} else {
			if (isNumberic(value)) {
				// isNumberic忽略千位分隔符，解析前同样去掉
				dValue = Double.parseDouble(value.replace(",", ""));
			}
		}
		return dValue;

	}

	// 判断字符串是否为数字型
	public static boolean isNumberic(String value) {
		boolean isNum = false;
		// Thousands separators are removed before checking, matching what StringToDouble strips
		// before parsing.
		String strvalue = value.replace(",", "");
		// A lone "." would satisfy the pattern because all its parts are optional, so it is
		// rejected here first.
		if (strvalue.equals("") || strvalue == null || strvalue.equals(".")
				|| strvalue.equals("-.")) {
			isNum = false;

		} else {
			// With matches() the whole string must be digits, optionally followed by a dot and
			// more digits: "12", "12.", ".5" and "12.34" pass, while a sign, exponent or space
			// does not.
			Pattern pattern = Pattern.compile("((\\d+)?)?(\\.(\\d+)?)?$");
			Matcher matcher = pattern.matcher(strvalue);
			if (matcher.matches())// 判断是否是数字
				isNum = true;
			else
				isNum = false;// 输入为非数字
		}
		return isNum;
	}

	// 去字符串获取适合长度
	public static synchronized String getSuitLen(String value, int length) {
		String strRet = "";
		String regexChinese = "[\u4E00-\u9FA5]";
		// The limit is in width units where each CJK ideograph counts 2 and any other char counts
		// 1, as computed by length(); text already within the limit is returned unchanged.
		if (value == null || value.equals("") || length <= 0) {
			strRet = "";
		} else if (length(value) <= length) {
			strRet = value;
		} else {
			String temp;
			// Each ideograph at an index not past the shrinking limit takes one unit off it. For
			// limit 6 and four ideographs followed by "ab" (width 10), the limit falls 6, 5, 4, 3,
			// 2, and the result is the first two ideographs plus "...".
			for (int i = 0; i < value.length(); i++) {
				temp = value.substring(i, i + 1);
				if (temp.matches(regexChinese) && i <= length) {
					length = length - 1;
				}
			}

			// The "..." is added after the cut and is not counted against the limit.
			strRet = value.substring(0, length) + "...";
		}
		return strRet;
	}

	// 获取字符串长度
	public static int length(String value) {
		// Only U+4E00 to U+9FA5 count as wide; full-width punctuation and other scripts count 1.
		// value must not be null.
		int valueLength = 0;
		String chinese = "[\u4E00-\u9FA5]";
		// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
		for (int i = 0; i < value.length(); i++) {
			// 获取一个字符
			String temp = value.substring(i, i + 1);
			// 判断是否为中文字符
			if (temp.matches(chinese)) {
				// 中文字符长度为2
				valueLength += 2;
			} else {
				// 其他字符长度为1
				valueLength += 1;
			}
		}
		return valueLength;
	}

	// 去浮点数N位精度
	public static synchronized double doubleN(double d, int num) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 is seen as slightly below
		// 2.675 and doubleN(2.675, 2) gives 2.67, not 2.68.
		BigDecimal b = new BigDecimal(d);
		double f1 = b
				.setScale(num, java.math.BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return f1;
	}

	/**
	 * 
	 * <p>
	 * 天气转换
	 * </p>
	 * 
	 * @param weather
	 * @return int
	 */
	public static synchronized int getWeather(String weather) {
		// Codes run 1 and 3 to 17, no label maps to 2, and null, empty or unknown text gives 0.
		int result = 0;
		if (weather == null || weather.equals("")) {
			result = 0;
		} else {
			if (weather.equals("晴")) {
				result = 1;
			} else if (weather.equals("阴")) {
				result = 3;
			} else if (weather.equals("多云")) {
				result = 4;
			} else if (weather.equals("雾")) {
				result = 5;
			} else if (weather.equals("沙尘暴")) {
				result = 6;
			} else if (weather.equals("小雨")) {
				result = 7;
			} else if (weather.equals("小到中雨")) {
				result = 8;
			} else if (weather.equals("中雨")) {
				result = 9;
			} else if (weather.equals("中到大雨")) {
				result = 10;
			} else if (weather.equals("大雨")) {
				result = 11;
			} else if (weather.equals("大到暴雨")) {
				result = 12;
			} else if (weather.equals("暴雨")) {
				result = 13;
			} else if (weather.equals("阵雨")) {
				result = 14;
			} else if (weather.equals("雷阵雨")) {
				result = 15;
			} else if (weather.equals("冻雨")) {
				result = 16;
			} else if (weather.equals("阵雪")) {
				result = 17;
			} else {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 
	 * <p>
	 * 方法说明：根据时间返回毫秒数
	 * </p>
	 * 
	 * @param date
	 * @return long
	 */

	public static long getMillis(Date date) {

		// Setting the time on a Calendar and reading it back returns the same instant as
		// date.getTime(); the Calendar's time zone does not change it.
		Calendar curDate = Calendar.getInstance();

		curDate.setTime(date);

		return curDate.getTimeInMillis();
	}

	/**
	 * 
	 * <p>
	 * 获取版本号
	 * </p>
	 * 
	 * @return String
	 */
	public static String getCurVersion(Context context) {
		PackageManager packManager = context.getPackageManager();

		PackageInfo packInfo = null;

		try {

			packInfo = packManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Falls back to "0" when the package lookup throws; versionName is read from the manifest
		// and is null if none is declared there.
		String version = "0";

		if (packInfo != null) {
			version = packInfo.versionName;
		}

		return version;

	}

	/**
	 * 
	 * <p>
	 * 方法说明：dp转px
	 * </p>
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 *         int
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative sizes: 10dp at
		// density 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 
	 * <p>
	 *设置数据
	 * </p>
	 * 
	 * @return RightPopData
	 */
	public static Contants.RightPopData getRightPopData(Context context) {
		// RightPopData is a non-static inner class, so a throwaway Contants instance is created to
		// own it; with a null context the three strings stay null.
		Contants.RightPopData newItem = (new Contants()).new RightPopData();
		if (context != null) {
			newItem.reflushString = context.getResources().getString(
					R.string.reflush);
			newItem.setString = context.getResources().getString(
					R.string.Version);
			newItem.exitString = context.getResources().getString(R.string.exit);
		}

		return newItem;

	}

	/**
	 * 
	 * <p>
	 * 设置弹出框大小
	 * </p>
	 * 
	 * @param display
	 * @param popupWindow
	 * @param type
	 * @return void
	 */
	public static void setPopWh(Display display, PopupWindow popupWindow,
			int type) {
		int height = 0;

		// Type 0 gives 330 px and type 1 gives 230 px, any other type leaves the height at 0, and
		// the width is a third of the display width, e.g. 360 on a 1080 px wide display.
		switch (type) {
		case 0:
			height = 330;
			break;
		case 1:
			height = 230;
			break;
		}

		popupWindow.setHeight(height);
		popupWindow.setWidth(display.getWidth() / 3);
	}

	/**
	 * 
	 * <p>
	 * 方法说明：获取String资源
	 * </p>
	 * 
	 * @param context
	 * @param resId
	 * @return
	 *         String
	 */
	public static String getTextString(Context context, int resId) {
		// Returns "" when context is null; an unknown resId makes getString throw
		// Resources.NotFoundException.
		String strRet = "";
		if (context != null) {
			strRet = context.getResources().getString(resId);
		}
		return strRet;

	}

}
