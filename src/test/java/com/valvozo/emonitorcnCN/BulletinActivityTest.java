/*
 * Starts the bulletin activity without a mock server and checks that its shared list layout has no
 * adapter and an empty title.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BulletinActivityTest {

	/** The bulletin screen only shows the list layout it shares with the low-efficiency lists, empty. */
	@Test
	public void showsEmptyListLayout() {
		// setup() carries the activity through resume, so anything onCreate or onResume set would
		// already be visible here.
		Activity a = Robolectric.buildActivity(BulletinActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.myGridView);
		assertNull(list.getRefreshableView().getAdapter());
		assertEquals("", ((TextView) a.findViewById(R.id.applyTitle)).getText().toString());
	}
}
