package com.valvozo.emonitorcnCN;

import com.valvozo.emonitorcnCN.util.ChartHelper;

import org.junit.Test;

import static org.junit.Assert.*;

/** The status codes behind the inverter bars' colours, and the name truncation of their rows. */
public class ChartHelperTest {

	@Test
	public void statusCodeFromCodeOrWord() {
		String[] words = {"正常", "不在线", "通信异常", "停机", "故障", "部分停机"};
		for (int code = 0; code < 6; code++) {
			assertEquals(code, ChartHelper.statusCode("" + code));
			assertEquals(code, ChartHelper.statusCode(words[code]));
		}
		assertEquals(0, ChartHelper.statusCode("9"));
		assertEquals(0, ChartHelper.statusCode(null));
	}

	@Test
	public void truncateCountsChineseAsTwo() {
		assertEquals("ABCDEFGHI", ChartHelper.truncate("ABCDEFGHI", 9));
		assertEquals("ABCDEFGHI...", ChartHelper.truncate("ABCDEFGHIJ", 9));
		assertEquals("逆变器A", ChartHelper.truncate("逆变器A", 9));
		assertEquals("逆变器ABC...", ChartHelper.truncate("逆变器ABCDEF", 9));
		assertEquals("一二三四...", ChartHelper.truncate("一二三四五六", 9));
		assertEquals("", ChartHelper.truncate(null, 9));
		assertEquals("", ChartHelper.truncate("", 9));
	}
}
