/*
 * Drives the login screen against canned server replies. A successful login sends GetUser2,
 * GetUserPac and GetPsInfo3 in that order, stores the credentials and user fields in the app-named
 * preferences, fills the UserInfo singleton and starts the station list. Failures show a toast and
 * start nothing. The region wheel sets the ApiClient host before login. Two lower-level tests call
 * ApiClient.login and UserInfo.getUserPacInfo directly, to show that only replies framed by + and
 * * are read.
 */
package com.valvozo.emonitorcnCN;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valvozo.emonitorcnCN.model.UserInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
	/**
	 * Toast text expected when GetUser2 answers -1.
	 */
	private static final String WRONG = "username or password error,please input again!";

	@Before
	public void registered() {
		shadowOf(Looper.getMainLooper()).idle(); // the app's push registration gives the device token
		// Default replies for every test; single tests overwrite the GetUser2 entry to produce
		// failures. The second and third fields of GetUser2 become user_name and youmengtId.
		replies.put("GetUser2", "+42|Alice|C7*");
		replies.put("GetUserPac", "+1.5|20|300|4000|10|kWh|kWh|MWh|MWh|kW*");
		replies.put("GetPsInfo3", StationListParsersTest.STATIONS);
	}

	/**
	 * The same preferences file that the login screen writes, named by the app_name string.
	 */
	private static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/**
	 * Fills both fields and clicks login on an activity that already exists, so a test can first
	 * change the region on that same instance.
	 */
	private static LoginActivity login(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.account_edit)).setText(account);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	private static LoginActivity login(String account, String password) {
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
	}

	/**
	 * The login work ends off the main thread, so this polls until an activity start is queued and
	 * then takes it with getNextStartedActivity.
	 */
	private static void waitForStationList(LoginActivity activity) throws Exception {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(StationListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginSavesTheAccountLoadsStationsAndOpensTheList() throws Exception {
		// Clears the singleton, so the station and total assertions reflect only this login.
		UserInfo.get().initial();
		waitForStationList(login("alice", "pw"));
		// The user id 42 from GetUser2's reply is carried by the two later requests, which is why
		// GetUser2 has to come first.
		assertEquals(Arrays.asList("GetUser2|alice|pw|Android|" + EmonitorCNApp.deviceToken, "GetUserPac|42", "GetPsInfo3*42"),
				requests);
		SharedPreferences prefs = prefs();
		assertEquals(Arrays.asList("alice", "pw", "Alice", "C7"), Arrays.asList(prefs.getString("account", null),
				prefs.getString("password", null), prefs.getString("user_name", null), prefs.getString("youmengtId", null)));
		// With no region picked, index 0 is stored.
		assertEquals(0, prefs.getInt("currentCountry", -1));
		UserInfo user = UserInfo.get();
		assertEquals(Arrays.asList("1.5", "20", "300", "4000"), Arrays.asList(user.EToday, user.EMonth, user.EYear, user.ETotal));
		assertEquals(3, user.stationList.size());
		assertEquals("Sun Farm", user.stationList.get(0).name);
	}

	@Test
	public void emptyFieldWrongPasswordAndTimeOutEachToast() throws Exception {
		// An empty password is rejected on the device, before any request is sent.
		login("alice", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
		replies.put("GetUser2", "-1");
		LoginActivity wrong = login("alice", "bad");
		waitUntil(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
		replies.put("GetUser2", "timeout");
		LoginActivity timeout = login("alice", "pw");
		waitUntil(() -> "network timeout!".equals(ShadowToast.getTextOfLatestToast()));
		// Both failure paths leave the screen where it is and never save the account.
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(shadowOf(timeout).getNextStartedActivity());
		assertFalse(prefs().contains("account"));
	}

	@Test
	public void exitButtonWithoutCleanStatusClosesTheScreen() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.exit_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void regionPickedOnTheWheelSetsTheFlagAndTheNextLoginsServer() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.country_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.country_wheel);
		// Holds the old and new wheel index as the listener sees them.
		final int[] change = {-1, -1};
		wheel.addChangingListener((w, oldValue, newValue) -> { change[0] = oldValue; change[1] = newValue; });
		// A wheel item is 36dp tall. Dragging up 1.5 item heights from y 300 is expected to move
		// the selection from index 0 to index 1.
		float itemHeight = 36 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - 1.5f * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300 - 1.5f * itemHeight, 0));
		assertEquals(0, change[0]);
		assertEquals(1, change[1]); // 中国
		popup.getContentView().findViewById(R.id.picker_confirm).performClick();
		assertFalse(popup.isShowing());
		assertEquals(R.drawable.country_china,
				shadowOf(activity.findViewById(R.id.country_button).getBackground()).getCreatedFromResId());
		waitForStationList(login(activity, "alice", "pw"));
		// Picking region 1 switches the host before the login, and the pick is stored as
		// currentCountry 1.
		assertEquals("https://app.portal-cn.example", ApiClient.host);
		assertEquals(1, prefs().getInt("currentCountry", 0));
	}

	@Test
	public void apiLoginReadsOnlyAFramedReply() {
		ApiClient api = ApiClient.getInstance();
		// Blanked, so the assertions below show that login wrote these fields.
		ApiClient.userId = ApiClient.userName = ApiClient.userCode = "";
		// The default reply is framed, so login returns 1 and stores the id, name and code.
		assertEquals(1L, (long) api.login("alice", "pw"));
		assertEquals(Arrays.asList("42", "Alice", "C7"), Arrays.asList(ApiClient.userId, ApiClient.userName, ApiClient.userCode));
		// Replies paired with expected results: -1 gives 0, timeout gives -2, and a success reply
		// without the frame also gives 0.
		String[] otherReplies = {"-1", "timeout", "42|Alice|C7"};
		long[] results = {0, -2, 0};
		for (int i = 0; i < otherReplies.length; i++) {
			replies.put("GetUser2", otherReplies[i]);
			assertEquals(otherReplies[i], results[i], (long) api.login("alice", "pw"));
		}
	}

	@Test
	public void userTotalsAreReadOnlyFromAFramedReply() {
		UserInfo user = new UserInfo();
		user.getUserPacInfo("+1.5|20|300|4000|10|kWh|kWh|MWh|MWh|kW*");
		// Of the five unit fields, only today's, the total's and the capacity's are checked.
		assertEquals(Arrays.asList("1.5", "20", "300", "4000", "10", "kWh", "MWh", "kW"),
				Arrays.asList(user.EToday, user.EMonth, user.EYear, user.ETotal, user.ECapacity, user.U_EToday, user.U_ETotal, user.U_ECapacity));
		// Without the frame, every total falls back to 0.
		user.getUserPacInfo("1.5|20|300|4000|10|kWh|kWh|MWh|MWh|kW");
		assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(user.EToday, user.EMonth, user.EYear, user.ETotal));
	}
}
