/*
 * Drives each of the seven alarm-list activities through checkList against AppTestBase's mock
 * server, with replies keyed by command name. Each activity starts with a "Time" extra and loads
 * page 0 of size 10. The test then calls the activity's own pull-to-refresh listener and waits for
 * the refresh indicator to close. Every recorded request is a "|"-separated param whose fourth
 * field is the page index and fifth the page size, which indexes() uses to check paging order.
 * Per-user time and unread-count prefs are keyed by a constant plus the user name.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvozo.emonitorcnCN.model.FailureInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The seven alarm lists: first page, pull down (replace from page 0), pull up (append next page), unread marks, prefs keys. */
public class AlarmListsTest extends AppTestBase {
	/**
	 * Passed as the "Time" extra; it must come back as the third field of the first request.
	 */
	static final String TIME = "2024/05/01 08:00:00";
	/**
	 * The first row fills every field and is unread, so its mark shows; the second has only a name
	 * and is read, so its mark is hidden.
	 */
	static final String PAGE1 = "{\"details\":[{\"ps_name\":\"PS-A\",\"device_name\":\"Inv-7\",\"pmu_sn\":\"SN-9\","
			+ "\"pmu_lasttime\":\"08:01\",\"device_lasttime\":\"08:02\",\"lastDataTime\":\"08:03\",\"Efficiency\":\"87\","
			+ "\"error_message\":\"Fan stop\",\"error_time\":\"08:04\",\"isRead\":false},{\"ps_name\":\"PS-B\",\"isRead\":true}]}";
	/**
	 * One-row page, used both as the appended next page and as the sole row after a replacing
	 * reload.
	 */
	static final String PAGE2 = "{\"details\":[{\"ps_name\":\"PS-C\",\"isRead\":true}]}";
	SharedPreferences prefs;

	@Before
	public void user() {
		ApiClient.userId = "u1";
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getString(R.string.app_name), 0);
		// Clearing first keeps counts and times from earlier tests out; "bob" is the suffix the
		// activities add to every time and count key.
		prefs.edit().clear().putString("user_name", "bob").commit();
	}

	@Test
	public void offlineDevices() throws Exception {
		checkList(LiXianSbActivity.class, "GetLixian_Shebei", R.id.failure_refresh_list, R.id.close_button, R.id.failure_unread,
				AppState.lixianShebeiTimeKey, AppState.lixianShebeiCountKey, "PS-A", "Inv-7", "08:02");
	}

	@Test
	public void offlineCollectors() throws Exception {
		checkList(LiXianDzActivity.class, "GetLixian_Caijiqi", R.id.failure_refresh_list, R.id.close_button, R.id.failure_unread,
				AppState.lixianCaijiqiTimeKey, AppState.lixianCaijiqiCountKey, "PS-A", "SN-9", "08:01");
	}

	@Test
	public void stoppedDevices() throws Exception {
		checkList(TingjiSbActivity.class, "GetTingji_Shebei", R.id.deviceListView, R.id.btn_CloseView, R.id.new_mark,
				AppState.tingjiShebeiTimeKey, AppState.tingjiShebeiCountKey, "PS-A", "Inv-7", "08:03");
	}

	@Test
	public void stoppedStations() throws Exception {
		checkList(TingJiDzActivity.class, "GetTingji_Dianzhan", R.id.deviceListView, R.id.btn_CloseView, R.id.new_mark,
				AppState.tingjiDianzhanTimeKey, AppState.tingjiDianzhanCountKey, "PS-A", "08:03");
	}

	@Test
	public void lowEfficiencyDevices() throws Exception {
		checkList(DiXiaoSbActivity.class, "GetDixiao_Shebei", R.id.myGridView, R.id.back_btn, R.id.reportView,
				AppState.dixiaoShebeiTimeKey, AppState.dixiaoShebeiCountKey, "PS-A", "Inv-7", "87%", "08:03");
	}

	@Test
	public void lowEfficiencyStations() throws Exception {
		checkList(DiXiaoDzActivity.class, "GetDixiao_Dianzhan", R.id.myGridView, R.id.back_btn, R.id.reportView,
				AppState.dixiaoDianzhanTimeKey, AppState.dixiaoDianzhanCountKey, "PS-A", "87%", "08:03");
	}

	@Test
	public void faults() throws Exception {
		checkList(GuzhangActivity.class, "GetGuzhang", R.id.listview_fault, R.id.btn_back, R.id.tv_unread_marker,
				AppState.guzhangTimeKey, AppState.guzhangCountKey, "PS-A", "Inv-7", "Fan stop", "08:04");
	}

	/** Missing, detail-less, empty and non-JSON replies change nothing (rows, page index, unread count); the indicator still closes; a pull-up then shows the rows that arrived. */
	@Test
	public void emptyRepliesChangeNothing() throws Exception {
		// A preset count of 5 lets the test see that replies without rows leave it alone.
		prefs.edit().putInt(AppState.lixianShebeiCountKey + "bob", 5).commit();
		Activity a = start(LiXianSbActivity.class);
		PullToRefreshListView lv = a.findViewById(R.id.failure_refresh_list);
		settle(lv);
		// The first load got a 404 because no reply was set; these three bodies (no details key,
		// empty array, non-JSON) must still leave the list without an adapter.
		for (String body : new String[] {"{}", "{\"details\":[]}", "Server Error"}) {
			replies.put("GetLixian_Shebei", body);
			pull(lv, false);
			assertNull(rows(lv));
		}
		assertEquals(5, prefs.getInt(AppState.lixianShebeiCountKey + "bob", -1));
		replies.put("GetLixian_Shebei", PAGE1);
		pull(lv, false);
		assertEquals(2, rows(lv).getCount());
		replies.remove("GetLixian_Shebei");
		// With the reply removed, the replacing reload gets a 404 and the two rows already shown
		// stay.
		pull(lv, true);
		assertEquals(2, rows(lv).getCount());
		// after the failed reload the next pull-up asks for the page after the rows shown
		replies.put("GetLixian_Shebei", PAGE2);
		pull(lv, false);
		assertEquals(3, rows(lv).getCount());
		// The start load, the three bad pulls, the PAGE1 pull and the failed reload all ask for
		// page 0, since no rows or only the reload's target had arrived; only the final pull asks
		// for page 1.
		assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "1"), indexes());
		// The count drops to 0 only once a reply with rows has arrived.
		assertEquals(0, prefs.getInt(AppState.lixianShebeiCountKey + "bob", -1));
	}

	private void checkList(Class<? extends Activity> cls, String cmd, int listId, int closeId, int markId,
			String timeKey, String countKey, String... shown) throws Exception {
		prefs.edit().putInt(countKey + "bob", 5).commit();
		replies.put(cmd, PAGE1);
		Activity a = start(cls);
		PullToRefreshListView lv = a.findViewById(listId);
		settle(lv);
		// Command, user id, time extra, page index 0 and page size 10, joined by "|".
		assertEquals(cmd + "|u1|" + TIME + "|0|10", requests.get(0));
		ListAdapter rows = rows(lv);
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, lv.getRefreshableView());
		assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList(shown)));
		assertEquals(View.VISIBLE, row.findViewById(markId).getVisibility());
		// Passing the first row back in as the convertView also runs the adapter's view-recycling
		// path.
		row = rows.getView(1, row, lv.getRefreshableView());
		assertTrue(texts(row).contains("PS-B"));
		assertEquals(View.GONE, row.findViewById(markId).getVisibility());
		// A successful load stores the current time under timeKey plus user name, in yyyy/MM/dd
		// HH:mm:ss form.
		assertTrue(prefs.getString(timeKey + "bob", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(0, prefs.getInt(countKey + "bob", -1));

		replies.put(cmd, PAGE2);
		pull(lv, false);
		assertEquals(3, rows(lv).getCount());
		assertEquals("PS-B", ((FailureInfo) rows(lv).getItem(1)).getPs_name());
		assertEquals("PS-C", ((FailureInfo) rows(lv).getItem(2)).getPs_name());
		// The replacing reload asks for page 0 again, and this time the server answers with PAGE2,
		// so only PS-C remains.
		pull(lv, true);
		assertEquals(1, rows(lv).getCount());
		assertEquals("PS-C", ((FailureInfo) rows(lv).getItem(0)).getPs_name());
		assertEquals(Arrays.asList("0", "1", "0"), indexes());

		a.findViewById(closeId).performClick();
		assertTrue(a.isFinishing());
	}

	private Activity start(Class<? extends Activity> cls) {
		// setup() runs create, start and resume, so the first load is already under way when this
		// returns.
		return Robolectric.buildActivity(cls, new Intent().putExtra("Time", TIME)).setup().get();
	}

	/** Pulls as the user does: the view goes to its refreshing state and calls the listener the activity registered. */
	@SuppressWarnings("unchecked")
	private void pull(PullToRefreshListView lv, boolean down) throws Exception {
		// The private mOnRefreshListener2 field of the pull-to-refresh library holds the listener
		// the activity registered; reading it lets the test call the same callbacks a real pull
		// would.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<android.widget.ListView> l = (PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) f.get(lv);
		if (down) {
			l.onPullDownToRefresh(lv);
		} else {
			l.onPullUpToRefresh(lv);
		}
		settle(lv);
	}

	/** Waits until the load's result closes the refresh indicator (the app does so 500 ms after every result). */
	private static void settle(PullToRefreshListView lv) throws Exception {
		// This puts the list into its refreshing state (the flag only controls scrolling), so the
		// wait below ends only when the app's own completion closes it.
		lv.setRefreshing(false);
		waitUntil(() -> {
			// Each poll moves the main looper's clock 100 ms, so the app's 500 ms delayed close
			// runs within a few polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !lv.isRefreshing();
		});
	}

	private static ListAdapter rows(PullToRefreshListView lv) {
		ListAdapter a = lv.getRefreshableView().getAdapter();
		// A list with header or footer views wraps its adapter; unwrapping gives the activity's
		// own adapter, or null when none has been set.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private List<String> indexes() {
		List<String> out = new ArrayList<String>();
		for (String r : requests) {
			String[] f = r.split("\\|");
			// Every request must ask for 10 rows; the field before it is the page index collected
			// here.
			assertEquals("10", f[4]);
			out.add(f[3]);
		}
		return out;
	}

	/**
	 * Collects every TextView's text depth-first, so a row's values can be checked without knowing
	 * its layout.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
