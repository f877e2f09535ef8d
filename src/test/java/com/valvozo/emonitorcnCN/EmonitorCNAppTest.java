/*
 * Checks the push and startup wiring of the application Robolectric creates from the manifest. The
 * device token from push registration becomes the last field of the login request. A builder id 1
 * notification uses the app's notification_view layout with its title and text filled. A
 * custom-action click shows the custom text as a toast, and a storage folder named emonitorcn
 * exists.
 */
package com.valvozo.emonitorcnCN;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push part of the Application Robolectric creates from the manifest. */
public class EmonitorCNAppTest extends AppTestBase {
	private final EmonitorCNApp app = (EmonitorCNApp) RuntimeEnvironment.getApplication();

	@Test
	public void registrationStoresTheTokenThatLoginSends() {
		EmonitorCNApp.deviceToken = "";
		// The token is cleared first, so a non-empty value afterwards can only come from that
		// registration answer.
		shadowOf(Looper.getMainLooper()).idle(); // the registration answer onCreate asked for
		String token = EmonitorCNApp.deviceToken;
		assertFalse(token.isEmpty());
		replies.put("GetUser2", "+42|Alice|C7*");
		ApiClient.getInstance().login("alice", "pw");
		// Login sends user name, password, "Android" and the token; the dispatcher decodes
		// GetUser2 as UTF-8.
		assertEquals("GetUser2|alice|pw|Android|" + token, requests.get(0));
	}

	@Test
	public void builderId1NotificationUsesTheAppsView() {
		UMessage msg = new UMessage();
		msg.builder_id = 1;
		msg.title = "Alarm";
		msg.text = "Inverter offline";
		Notification notification = PushAgent.getInstance(app).getMessageHandler().getNotification(app, msg);
		assertEquals(R.layout.notification_view, notification.contentView.getLayoutId());
		// Inflating the RemoteViews lets the filled title and text be read back as ordinary
		// TextViews.
		View view = notification.contentView.apply(app, null);
		assertEquals("Alarm", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("Inverter offline", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
	}

	@Test
	public void customActionClickShowsItsText() {
		UMessage msg = new UMessage();
		msg.custom = "Open station 7";
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		assertEquals("Open station 7", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storageFolderIsMade() {
		File folder = new File(AppState.storagePath);
		assertEquals("emonitorcn", folder.getName());
		assertTrue(folder.isDirectory());
	}
}
