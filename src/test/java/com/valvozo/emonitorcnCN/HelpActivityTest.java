/*
 * Checks that the help screen picks its web page and picture from the locale, and that back
 * finishes it. Each open builds a fresh activity under the current qualifiers, so every
 * setQualifiers call has to come before the open it is meant to affect.
 */
package com.valvozo.emonitorcnCN;

import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The help page, by the locale's country. */
public class HelpActivityTest extends AppTestBase {

	private HelpActivity open(String page, int image) {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("https://www.help-site.example/" + page,
				shadowOf((WebView) activity.findViewById(R.id.helpwebview)).getLastLoadedUrl());
		assertEquals(image, shadowOf(((ImageView) activity.findViewById(R.id.helpimage)).getDrawable()).getCreatedFromResId());
		return activity;
	}

	@Test
	public void showsTheCountrysHelpAndBackCloses() {
		// The default qualifiers give the English page and picture. Back is checked on this first
		// instance, before any locale switch.
		HelpActivity activity = open("explainEN.html", R.drawable.help_en);
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		RuntimeEnvironment.setQualifiers("zh-rCN");
		open("explainCH.html", R.drawable.help_cn);
		RuntimeEnvironment.setQualifiers("en-rGB");
		open("explainEN.html", R.drawable.help_en);
		RuntimeEnvironment.setQualifiers("ja-rJP");
		// A Japanese locale gets its own page but shares the help_hans picture, so the page and
		// the image do not always change together.
		open("explainJP.html", R.drawable.help_hans);
	}
}
