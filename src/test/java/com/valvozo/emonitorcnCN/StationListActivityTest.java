/*
 * Exercises the station list screen, which is built from UserInfo's station list and the
 * ApiClient.userId set before it is created. Rows show the name, the power with one decimal, a
 * time cut to hours and minutes or a days-ago label, and a status icon. Pulling past the header or
 * searching reloads the list through GetPsInfo3. Tapping a row fetches detail, weather and chart
 * data before opening the station pages, and failed loads show a toast and leave the list as it
 * was.
 */
package com.valvozo.emonitorcnCN;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.model.UserInfo;
import com.valvozo.emonitorcnCN.model.WeatherPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationListActivityTest extends AppTestBase {
	/**
	 * Set by open for each test.
	 */
	private StationListActivity activity;
	private ListView list;

	private static Station station(String id, String name, String status, String power, String time) {
		Station s = new Station();
		s.id = id;
		s.name = name;
		s.status = status;
		s.power = power;
		s.timeString = time;
		return s;
	}

	/**
	 * userId has to be set before the activity is built, because reloads send it (GetPsInfo3*42).
	 * The idle lets the list lay out its rows so that getChildAt returns them.
	 */
	private void open(Station... stations) {
		ApiClient.userId = "42";
		UserInfo.get().stationList = new ArrayList<Station>(Arrays.asList(stations));
		activity = Robolectric.buildActivity(StationListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.station_list);
	}

	private String name(int row) {
		return ((Station) list.getItemAtPosition(row)).name;
	}

	/** A finger drawn down the list far enough to release past the header. */
	private void pullDown() {
		View view = activity.findViewById(R.id.refresh_view);
		// Down at 100, a short move, then a long drag to 400 and release at the same point, so the
		// release happens where the drag ended.
		int[] ys = {100, 150, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 10, ys[i], 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowStatusPowerAndTime() {
		// The second station has no time, so only its name and power are checked.
		open(station("7", "Sun Farm", "正常", "3.25", "12:30:45"), station("8", "Roof", "故障", "1.5", null));
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// 3.25 shows as 3.2, and the seconds of 12:30:45 are dropped.
		assertEquals(Arrays.asList("Sun Farm", "Power: 3.2kW", "Time: 12:30"),
				Arrays.asList(text(first, R.id.station_name), text(first, R.id.power), text(first, R.id.time)));
		// 正常 maps to the online label and 故障 to the error label.
		assertEquals(R.drawable.label_online, icon(first));
		assertEquals(Arrays.asList("Roof", "Power: 1.5kW"), Arrays.asList(text(second, R.id.station_name), text(second, R.id.power)));
		assertEquals(R.drawable.label_error, icon(second));
	}

	@Test
	public void aRowShowsTheSameFreshOrRecycled() {
		Station old = station("7", "Sun Farm", "正常", "3.25", "12:30:45");
		// A nonzero dayDiff replaces the clock time with a days-ago label.
		old.dayDiff = 3;
		open(old, station("8", "Roof", null, "1.5", null));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Time: 3 days ago", text(row, R.id.time));
		// The first row's view is reused for a station with no status and no time. This shows
		// those fields are reset rather than kept from the recycled row.
		row = list.getAdapter().getView(1, row, list);
		assertNull(((ImageView) row.findViewById(R.id.status_icon)).getDrawable());
		assertEquals("", text(row, R.id.time));
	}

	@Test
	public void aDownwardDragOnAScrolledListScrollsItBack() {
		// Forty rows make the list long enough to scroll to row 20.
		Station[] many = new Station[40];
		for (int i = 0; i < many.length; i++)
			many[i] = station("" + i, "S" + i, "正常", "1", null);
		open(many);
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup view = (ViewGroup) activity.findViewById(R.id.refresh_view);
		ViewGroup.MarginLayoutParams header = (ViewGroup.MarginLayoutParams) view.getChildAt(0).getLayoutParams();
		// The header's top margin while it is hidden.
		int hidden = header.topMargin;
		int[] ys = {100, 150, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 10, ys[i], 0));
		// With the list scrolled, the drag moves the list instead of revealing the header.
		assertEquals(hidden, header.topMargin);
		assertTrue(list.getFirstVisiblePosition() < 20);
	}

	@Test
	public void pullDownReloadsTheRows() throws Exception {
		open(station("1", "Old", "正常", "1", null));
		// FULL holds two stations, so a count of 2 means the reload replaced the single old row.
		replies.put("GetPsInfo3", StationListParsersTest.FULL);
		pullDown();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The reload request carries the user id set in open.
		assertEquals("GetPsInfo3*42", requests.get(0));
		assertEquals("Sun Farm", name(0));
		assertEquals(2, UserInfo.get().stationList.size());
	}

	@Test
	public void typingSearchesByNameAndNarrowsTheRows() throws Exception {
		open(station("7", "Sun Farm", "正常", "3.25", null), station("8", "Roof", "故障", "1.5", null));
		// A one-station reply. The search text is appended to the request after another *.
		replies.put("GetPsInfo3", "+8|Roof|p8.png|5kW|Addr2|100|故障|1.5|4|300|2024/01/01 10:00:00|700|2|150|01|Sunny|3|PMU2|1|4*");
		// Clicking the search background reveals the edit field.
		activity.findViewById(R.id.search_bg).performClick();
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("Roof");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("GetPsInfo3*42*Roof", requests.get(0));
		assertEquals("Roof", name(0));
	}

	@Test
	public void helpButtonOpensHelp() {
		// No stations are needed to reach the help button.
		open();
		activity.findViewById(R.id.hotpot_button).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingARowLoadsTheStationAndOpensItsPages() throws Exception {
		open(station("7", "Sun Farm", "正常", "3.25", null));
		// The same weather reply serves every weather endpoint the page loader may call.
		String weather = "+2024/01/01 12:00:00|Local|800|30|25|3|N|40|01|Sunny|3.2|12|10|1.2|Sun Farm*";
		replies.put("GetPsDetail5", "+7|Sun Farm|0|10kW|3.2kW|12kWh|6CNY|900kWh|450CNY|300kWh|2000kWh|Addr|PMU1|p7.png|1|01|Sunny|11kWh*");
		replies.put("GetNewWeather", weather);
		replies.put("GetEnvironmentDetail", weather);
		replies.put("GetEnvironmentDetail_Japan", weather);
		replies.put("GetPsYearPac", "+7|2024-01|100|50*");
		replies.put("GetPsMonthPac", "+7|01-05|10|5*");
		replies.put("GetGroupedDayPac", "+08:00|1.5|09:00|2.0*");
		replies.put("GetInverterDevice", "+1|Inv A|5 kWh|0*");
		// Only the first two requests, detail then weather, are checked by position. The order of
		// the others is left open.
		shadowOf(list).performItemClick(0);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(StationInfoViewPagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("GetPsDetail5*7*42", "GetNewWeather*7"), requests.subList(0, 2));
		StationPacInfo station = StationPacInfo.get();
		// power and pacYesterday come from the fifth and the last detail fields.
		assertEquals(Arrays.asList("7", "Sun Farm", "3.2kW", "11kWh"),
				Arrays.asList(station.psid, station.name, station.power, station.pacYesterday));
		assertEquals("800", WeatherPacInfo.get().sun_pac);
		assertEquals("Inv A", station.InverterList.get(0).name);
	}

	@Test
	public void failedReloadOrStationLoadToastsAndKeepsTheList() throws Exception {
		open(station("7", "Sun Farm", "正常", "3.25", null));
		// No GetPsInfo3 reply is set in this test, so the pull ends in the network-error toast
		// while the old row stays.
		pullDown();
		waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.network_error)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sun Farm", name(0));
		// the station and its weather load, the rest of its data does not
		replies.put("GetPsDetail5", "+7|Sun Farm|0|10kW|3.2kW|12kWh|6CNY|900kWh|450CNY|300kWh|2000kWh|Addr|PMU1|p7.png|1|01|Sunny|11kWh*");
		replies.put("GetNewWeather", "+2024/01/01 12:00:00|Local|800|30|25|3|N|40|01|Sunny|3.2|12|10|1.2|Sun Farm*");
		// With only detail and weather set, the later loads fail. Both the too-fast and the
		// timeout toasts appear, and no page opens.
		shadowOf(list).performItemClick(0);
		waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.update_data_too_fast)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("network timeout!"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
