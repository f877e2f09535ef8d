/*
 * Loads one station through EmonitorCNApp the way the list does (loadStation, loadWeather,
 * loadAllData), then opens the station pager with pages 0 to 5. Each page is a fragment found by
 * the pager's android:switcher tag. Tests move between pages with tab buttons or setCurrentPage,
 * tap chart bars by pixel, and pull refresh views; a refresh counts as finished when the
 * fragment's updated_at preference appears. Together they check the overview numbers and
 * efficiency, the weather page, the day, month and year charts, and the inverter list with its bar
 * scaling.
 */
package com.valvozo.emonitorcnCN;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ChartedInverter;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The station pages, opened the way the station list opens them. */
public class StationPagesTest extends AppTestBase {
	/**
	 * open fills in the status and the current power. A capacity of 50kW and 150kWh today give an
	 * efficiency of 3.00; the last field, 180kWh, is yesterday.
	 */
	private static final String DETAIL = "+ps1|Sun One|%s|50kW|%s|150kWh|127.5元|200000kWh|170000元|4000kWh|30000kWh|Wuxi|PMU|pic|2|32|Sunny|180kWh*";
	/**
	 * Fields checked later: 650 irradiance, 27.0 temperature, 3.2 wind speed, 45 humidity and 3
	 * sun hours.
	 */
	private static final String WEATHER = "+2024/06/10 12:00:00|local|650|38.5|27.0|3.2|SE|45|32|Sunny|12.5|150|50|3|Sun One*";
	private EmonitorCNApp app;
	private StationInfoViewPagerActivity activity;

	@Before
	public void station() {
		app = (EmonitorCNApp) RuntimeEnvironment.getApplication();
		ApiClient.userId = "1001";
		// Static state shared across tests is reset here, so every test starts from region 0 with
		// no device ids.
		AppState.region = 0;
		AppState.deviceIds.clear();
		replies.put("GetNewWeather", WEATHER);
		replies.put("GetEnvironmentDetail", WEATHER);
		replies.put("GetPsYearPac", "+ps1|2024-01|4210|3578|ps1|2024-02|4630|3935|ps1|2024-03|5870.5|4989*");
		replies.put("GetPsMonthPac", "+ps1|06-01|182.4|155|ps1|06-02|175|148|ps1|06-03|96.3|81*");
		replies.put("GetGroupedDayPac", "+06:00|0.3|08:00|18.6|10:00|36.3*");
		// The second inverter has no name and status 4.
		replies.put("GetInverterDevice", "+inv11|逆变器A|75.5 kWh|0|inv12||70.1 kWh|4*");
	}

	private void open(String status) throws Exception {
		replies.put("GetPsDetail5", String.format(DETAIL, status, "12.5kW"));
		Station station = new Station();
		station.id = "ps1";
		station.name = "Sun One";
		station.picurl = "psphoto/ps1.jpg";
		// The three loads finish before the pager is built, so it opens with all its data in
		// place. loadAllData returns 1 on success.
		assertTrue(app.loadStation(station));
		assertTrue(app.loadWeather(station));
		assertEquals(1L, (long) app.loadAllData());
		activity = Robolectric.buildActivity(StationInfoViewPagerActivity.class).setup().get();
		waitUntil(() -> page(0) != null);
	}

	private View page(int i) {
		android.support.v4.app.Fragment f = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.station_viewpager + ":" + i);
		return f == null ? null : f.getView();
	}

	private String text(int page, int id) {
		return ((TextView) page(page).findViewById(id)).getText().toString();
	}

	private int current() {
		return ((ViewPager) activity.findViewById(R.id.station_viewpager)).getCurrentItem();
	}

	/** Clicks a tab button on one page and checks the pager went to the other. */
	private void tab(int from, int id, int to) throws Exception {
		page(from).findViewById(id).performClick();
		waitUntil(() -> current() == to && page(to) != null);
	}

	private void go(int to) throws Exception {
		activity.setCurrentPage(to);
		// A width above zero means the page is laid out, which chart taps need.
		waitUntil(() -> page(to) != null && page(to).getWidth() > 0);
	}

	/** Pulls a page's refresh view down past its header and lets go, then waits for the refresh to end. */
	private void pull(int page, int id, Class<?> fragment) throws Exception {
		RefreshScrollableView view = (RefreshScrollableView) page(page).findViewById(id);
		// Clearing the preferences removes old updated_at marks, so the wait below can only see
		// this refresh.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A 600-pixel drag goes past the header.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
		waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("updated_at" + fragment.getName()));
	}

	/** Touches the chart over the bar at x and clicks it, as a tap does. */
	private void tap(ViewGroup holder, double x, double xMin, int bars) {
		GraphicalView chart = (GraphicalView) holder.getChildAt(0);
		float left = 70, right = chart.getWidth() - 30;
		// The plot area is inset 70 on the left and 30 on the right, and x runs from xMin to bars
		// + 1. For example, x=1 with xMin 0 and 3 bars lands a quarter of the way across.
		float px = (float) (left + (x - xMin) * (right - left) / (bars + 1 - xMin));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, 100, 0));
		chart.performClick();
	}

	@Test
	public void overviewShowsStationAndFaultOpensErrors() throws Exception {
		open("4");
		assertEquals("Sun One", text(0, R.id.sd_top_station_name));
		assertEquals(activity.getString(R.string.status_4), text(0, R.id.sd_top_status_text));
		assertEquals("50", text(0, R.id.sd_top_capacity_n));
		assertEquals("kW", text(0, R.id.sd_top_capacity_u));
		assertEquals("12.5", text(0, R.id.sd_top_pac1_n));
		assertEquals("180", text(0, R.id.sd_top_yayesterday_n));
		// 150kWh today divided by 50kW of capacity.
		assertEquals("3.00", text(0, R.id.sd_top_eff_n));
		assertEquals("kWh/kW", text(0, R.id.sd_top_eff_u).trim());
		View error = page(0).findViewById(R.id.btn_station_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		assertEquals(ErrorDetailActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabButtonsSwitchPages() throws Exception {
		open("0");
		// Status 0 hides the fault button, while status 4 shows it.
		assertEquals(View.INVISIBLE, page(0).findViewById(R.id.btn_station_error).getVisibility());
		tab(0, R.id.sd_two_button_info, 1);
		assertEquals("650w/㎡", text(1, R.id.solor_data));
		assertEquals("27.0℃", text(1, R.id.meteo_data));
		assertEquals("3.2m/s", text(1, R.id.windSpeed_data));
		assertEquals("45%", text(1, R.id.humidity_data));
		assertEquals("3h", text(1, R.id.sun_data));
		assertEquals("Sunny", text(1, R.id.forecast_text));
		tab(1, R.id.next_btn, 4);
		tab(4, R.id.noticeLabelMid, 3);
		tab(3, R.id.tabFiveButton, 5);
		tab(5, R.id.main_top_chart, 2);
		// The day chart shows its last point, 36.3 at 10:00.
		assertEquals("36.3", text(2, R.id.date_tv));
		assertEquals("10:00", text(2, R.id.time_tv));
		assertEquals("(kW)", text(2, R.id.unitTV));
		tab(2, R.id.btn_overview, 0);
	}

	@Test
	public void monthBarTapShowsThatDay() throws Exception {
		open("0");
		go(3);
		// Before any tap, the month page shows the last day.
		assertEquals("06-03", text(3, R.id.dateText));
		tap((ViewGroup) page(3).findViewById(R.id.chartHolder), 1, 0, 3);
		assertEquals("06-01", text(3, R.id.dateText));
		// 182.4 is shown with two decimals.
		assertEquals("182.40", text(3, R.id.valueText));
	}

	@Test
	public void yearBarTapShowsItsMonthAlsoAfterRefresh() throws Exception {
		open("0");
		go(4);
		ViewGroup holder = (ViewGroup) page(4).findViewById(R.id.yearChartLayout);
		// Year bars start at 0.5, so x=2 is the second month. Its 4630 is shown as 4.63, in
		// thousands.
		tap(holder, 2, 0.5, 3);
		assertEquals("2024-02", text(4, R.id.yearLastMonth));
		assertEquals("4.63", text(4, R.id.yearLastValue));
		replies.put("GetPsYearPac", "+ps1|2025-01|1000|850|ps1|2025-02|2500|2125*");
		pull(4, R.id.yearchart_refresh, YearChartFragment.class);
		// After the refresh there are two months, so the tap uses 2 bars.
		tap(holder, 2, 0.5, 2);
		assertEquals("2025-02", text(4, R.id.yearLastMonth));
		assertEquals("2.50", text(4, R.id.yearLastValue));
	}

	@Test
	public void inverterTapOpensItsChart() throws Exception {
		replies.put("GetInverterDayPac", "+06:00|0.2^08:00|9.5*");
		open("0");
		go(5);
		ListView list = (ListView) page(5).findViewById(R.id.Inverters_list);
		waitUntil(() -> list.getChildCount() == 2);
		// sorted by today's energy, smallest first; the unnamed one is numbered
		View first = list.getChildAt(0);
		assertEquals("逆变器1", ((TextView) first.findViewById(R.id.Inverter_item_name)).getText().toString());
		// The first row is inv12, with 70.1 kWh and status 4, and it gets this progress color.
		assertEquals(0xFFF72905, ((ColorDrawable) first.findViewById(R.id.Inverter_progress).getBackground()).getColor());
		// Row 1 is inv11, so its day curve is the one requested.
		assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(InverterChartActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(requests.contains("GetInverterDayPac*inv11"));
		assertEquals("逆变器A", ChartedInverter.get().name);
		// 9.5kW is the last point of the GetInverterDayPac reply.
		assertEquals("9.5kW", ChartedInverter.get().power_now);
	}

	@Test
	public void everyPageRefreshesByPull() throws Exception {
		// an inverter value that is no number counts as 0
		replies.put("GetInverterDevice", "+inv11|A|bad|0|inv12|B|70.1 kWh|4*");
		open("4");
		// The capacity becomes 500kW and today becomes 0.9MWh, read as 900kWh, so the efficiency
		// is 900/500 = 1.80.
		replies.put("GetPsDetail5", String.format(DETAIL, "4", "20kW").replace("150kWh", "0.9MWh").replace("50kW", "500kW"));
		pull(0, R.id.fragment_station_detail_refresh, StationDetailFragment.class);
		assertEquals("20", text(0, R.id.sd_top_pac1_n));
		assertEquals("kW", text(0, R.id.sd_top_pac1_u));
		assertEquals(activity.getString(R.string.status_4), text(0, R.id.sd_top_status_text));
		assertEquals("1.80", text(0, R.id.sd_top_eff_n));
		// A thousands comma is read as well: 1200/500 = 2.40.
		replies.put("GetPsDetail5", String.format(DETAIL, "4", "20kW").replace("150kWh", "1,200kWh").replace("50kW", "500kW"));
		pull(0, R.id.fragment_station_detail_refresh, StationDetailFragment.class);
		assertEquals("2.40", text(0, R.id.sd_top_eff_n));

		go(1);
		replies.put("GetNewWeather", WEATHER.replace("|650|38.5|27.0|", "|720|40.1|29.5|"));
		pull(1, R.id.refresh_view, AtmosphereFragment.class);
		assertEquals("720w/㎡", text(1, R.id.solor_data));
		assertEquals("29.5℃", text(1, R.id.meteo_data));

		go(2);
		// With a value of 1500 the unit label reads (MW), while the last value still reads 1500.0.
		replies.put("GetGroupedDayPac", "+06:00|0.5|07:00|1500*");
		pull(2, R.id.myscrollrefresh, DayChartFragment.class);
		assertEquals("1500.0", text(2, R.id.date_tv));
		assertEquals("(MW)", text(2, R.id.unitTV));

		go(3);
		View month = ((ViewGroup) page(3).findViewById(R.id.chartHolder)).getChildAt(0);
		replies.put("GetPsMonthPac", "+ps1|07-01|10|8*");
		pull(3, R.id.refreshView, MonthChartFragment.class);
		// A refresh replaces the chart view instead of reusing it.
		assertNotSame(month, ((ViewGroup) page(3).findViewById(R.id.chartHolder)).getChildAt(0));

		go(5);
		ListView list = (ListView) page(5).findViewById(R.id.Inverters_list);
		waitUntil(() -> list.getChildCount() == 2);
		// the page's own first refresh
		waitUntil(() -> requests.stream().filter(r -> r.startsWith("GetInverterDevice")).count() == 2);
		View shown = list.getChildAt(0);
		// A value of 1 with no unit still reads as a number. The maximum is 3, so B's bar is two
		// thirds of the full width.
		replies.put("GetInverterDevice", "+inv11|A|1|0|inv12|B|2 kWh|0|inv13|C|3 kWh|0*");
		pull(5, R.id.refresh_scrollview, InvertersFragment.class);
		assertEquals(3, list.getAdapter().getCount());
		// bars are scaled to the refreshed maximum
		View row = list.getAdapter().getView(1, shown, list);
		int full = row.findViewById(R.id.Inverter_item_bar).getWidth();
		// The full width times 2/3, truncated to an int.
		assertEquals((int) (full * 2.0 / 3.0), row.findViewById(R.id.Inverter_progress).getLayoutParams().width);
	}
}
