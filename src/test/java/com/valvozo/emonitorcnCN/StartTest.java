/*
 * Checks the start screen's two paths. With an account saved in the app-named preferences, tapping
 * the enter area logs in with the saved credentials and opens the station list. Without one, both
 * the enter area and the login button open the login screen, and no request is sent.
 */
package com.valvozo.emonitorcnCN;

import android.content.Context;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void savedAccountLogsInFromTheEnterArea() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only the account, password and user_name are saved. The user name is shown before any
		// request is made.
		app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
				.putString("account", "alice").putString("password", "pw").putString("user_name", "Alice").commit();
		// Resets the singleton, so the station assertion sees only this login.
		UserInfo.get().initial();
		replies.put("GetUser2", "+42|Alice|C7*");
		replies.put("GetUserPac", "+1|2|3|4|5|kWh|kWh|kWh|kWh|kW*");
		replies.put("GetPsInfo3", StationListParsersTest.STATIONS);
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("Alice", ((TextView) start.findViewById(R.id.start_user_name_tv)).getText().toString());
		start.findViewById(R.id.start_enter_layout).performClick();
		final ShadowActivity shadow = shadowOf(start);
		// The login runs asynchronously, so this polls for the started activity.
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		assertEquals(StationListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals("GetUser2|alice|pw|Android|" + EmonitorCNApp.deviceToken, requests.get(0));
		assertEquals("Sun Farm", UserInfo.get().stationList.get(0).name);
	}

	@Test
	public void withoutSavedAccountEnterAndLoginButtonOpenLogin() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The version label is "Ver " followed by the package's versionName.
		assertEquals("Ver " + start.getPackageManager().getPackageInfo(start.getPackageName(), 0).versionName,
				((TextView) start.findViewById(R.id.start_version_tv)).getText().toString());
		start.findViewById(R.id.start_enter_layout).performClick();
		// With no saved credentials the login screen opens at once, so no waiting is needed.
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.start_button_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(requests.isEmpty());
	}
}
