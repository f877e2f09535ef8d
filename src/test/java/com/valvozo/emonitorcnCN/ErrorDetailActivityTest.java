/*
 * Checks ErrorDetailActivity. It asks for the current station's errors with a "*"-joined command,
 * station id and user id, and shows one row per "^"-separated record. Its parseErrors turns a
 * reply into ErrorInfo objects only when the reply is framed by "+" and "*".
 */
package com.valvozo.emonitorcnCN;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ErrorInfo;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;

/** The station's errors. */
public class ErrorDetailActivityTest extends AppTestBase {

	@Test
	public void listsTheStationsErrorsAndBackCloses() throws Exception {
		StationPacInfo.initial();
		StationPacInfo.get().psid = "ps2";
		ApiClient.userId = "1001";
		// Two records split by "^", each with five "|" fields: device name, model, time, message
		// and address number.
		replies.put("GetPsError", "+逆变器1号|SG10KTL|2024/06/10 09:12:00|电网过压|1^逆变器2号|SG10KTL|2024/06/08 13:40:00|绝缘阻抗低|2*");
		ErrorDetailActivity activity = Robolectric.buildActivity(ErrorDetailActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.error_list);
		// The load runs in the background, so rows appear only after the main looper has been run
		// a few times.
		waitUntil(() -> list.getChildCount() == 2);
		// This command joins its fields with "*", not "|".
		assertEquals("GetPsError*ps2*1001", requests.get(0));
		View row = list.getChildAt(1);
		assertEquals("逆变器2号", ((TextView) row.findViewById(R.id.title_S_N)).getText().toString());
		assertEquals("SG10KTL", ((TextView) row.findViewById(R.id.model_name)).getText().toString());
		assertEquals("2024/06/08 13:40:00", ((TextView) row.findViewById(R.id.error_time)).getText().toString());
		assertEquals("绝缘阻抗低", ((TextView) row.findViewById(R.id.wrong_info)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.address_number)).getText().toString());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parserNeedsTheFrame() {
		// The activity is created with new and never started, so parsing needs no views or
		// lifecycle.
		ErrorDetailActivity activity = new ErrorDetailActivity();
		assertEquals(0, activity.parseErrors(null).size());
		assertEquals(0, activity.parseErrors("").size());
		// A missing "+" or "*" at either end, or a frame with no records, gives an empty list
		// rather than an error.
		assertEquals(0, activity.parseErrors("a|b|c|d|e*").size());
		assertEquals(0, activity.parseErrors("+a|b|c|d|e").size());
		assertEquals(0, activity.parseErrors("+*").size());
		// Empty fields stay as empty strings, including a trailing one, and keep later fields in
		// place: "+a|b||d|e*" still puts d in the message and e in the address number.
		assertEquals("", activity.parseErrors("+a|b|c|d|*").get(0).address_number);
		List<ErrorInfo> one = activity.parseErrors("+a|b||d|e*");
		assertEquals(1, one.size());
		assertEquals("", one.get(0).error_time);
		assertEquals("d", one.get(0).error_message);
		assertEquals("e", one.get(0).address_number);
	}
}
