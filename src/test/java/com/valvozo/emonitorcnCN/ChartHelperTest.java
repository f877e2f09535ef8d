/*
 * Checks ChartHelper's static helpers: the y-axis top applyChartStyle sets, statusCode mapping
 * digit strings or Chinese status words to 0–5, and truncate's width limit, where Chinese
 * characters count double.
 */
package com.valvozo.emonitorcnCN;

import android.graphics.Color;

import com.valvozo.emonitorcnCN.util.ChartHelper;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The status codes behind the inverter bars' colours, the name truncation of their rows, and the bar charts' axis top. */
@RunWith(RobolectricTestRunner.class)
public class ChartHelperTest {

	@Test
	public void axisTopIsScaledAtTheThousandThatScalesTheBars() {
		XYMultipleSeriesRenderer renderer = ChartHelper.createColorRenderer(new int[] {Color.RED});
		ChartHelper.applyChartStyle(renderer, "", "", "", 0.5, 4, 0, 1000, -1, -1, RuntimeEnvironment.getApplication());
		// The 1000 passed in ends as 1.1: divided by the thousand that scales the bars, then given
		// 10% headroom.
		assertEquals(1.1, renderer.getYAxisMax(), 1e-9);
	}

	@Test
	public void statusCodeFromCodeOrWord() {
		String[] words = {"正常", "不在线", "通信异常", "停机", "故障", "部分停机"};
		for (int code = 0; code < 6; code++) {
			assertEquals(code, ChartHelper.statusCode("" + code));
			assertEquals(code, ChartHelper.statusCode(words[code]));
		}
		// Codes outside 0–5 and null both fall back to 0.
		assertEquals(0, ChartHelper.statusCode("9"));
		assertEquals(0, ChartHelper.statusCode(null));
	}

	@Test
	public void truncateCountsChineseAsTwo() {
		assertEquals("ABCDEFGHI", ChartHelper.truncate("ABCDEFGHI", 9));
		assertEquals("ABCDEFGHI...", ChartHelper.truncate("ABCDEFGHIJ", 9));
		// Three Chinese characters (2 each) plus one letter make a width of 7, which fits within 9
		// and is returned whole.
		assertEquals("逆变器A", ChartHelper.truncate("逆变器A", 9));
		// A width of 12 is over 9, so the text is cut where the width reaches 9 (6 + 3 letters)
		// and "..." is added.
		assertEquals("逆变器ABC...", ChartHelper.truncate("逆变器ABCDEF", 9));
		// Four characters make 8; a fifth would make 10, so the cut comes after four.
		assertEquals("一二三四...", ChartHelper.truncate("一二三四五六", 9));
		assertEquals("", ChartHelper.truncate(null, 9));
		assertEquals("", ChartHelper.truncate("", 9));
	}
}
