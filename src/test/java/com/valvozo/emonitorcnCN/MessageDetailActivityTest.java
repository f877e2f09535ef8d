/*
 * Opens the message detail screen with a MessageBean in the Message extra, then checks the three
 * text views and the back button.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Runs under the plain Robolectric runner, with no canned replies set up, because the screen sends
 * no request.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

	/** Shows the "Message" extra's title, time and content (HTML rendered as text); back finishes. */
	@Test
	public void showsMessageAndBackFinishes() {
		// The title, time and content are shown in the same order as the constructor's arguments.
		Intent intent = new Intent().putExtra("Message", new MessageBean("Inverter fault", "2024/05/01 08:00", "<b>Fan</b> stopped"));
		Activity a = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		assertEquals("Inverter fault", ((TextView) a.findViewById(R.id.message_title)).getText().toString());
		assertEquals("2024/05/01 08:00", ((TextView) a.findViewById(R.id.message_time)).getText().toString());
		// The bold tag is dropped when the HTML is rendered. trim removes any trailing whitespace
		// left by the conversion.
		assertEquals("Fan stopped", ((TextView) a.findViewById(R.id.message_content)).getText().toString().trim());
		a.findViewById(R.id.back_msg).performClick();
		assertTrue(a.isFinishing());
	}
}
