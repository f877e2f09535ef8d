/*
 * Fills the shared ChartedInverter singleton from day-curve replies, then opens
 * InverterChartActivity, which reads that singleton for its name, current power and chart points.
 * A reply counts only when it is framed by a leading + and a trailing *, with ^ between points and
 * | between time and value. An unframed reply empties the points but keeps the earlier power.
 */
package com.valvozo.emonitorcnCN;

import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ChartedInverter;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

/** One inverter's day curve, and how ChartedInverter reads its points. */
public class InverterChartActivityTest extends AppTestBase {

	@Test
	public void showsNamePowerAndDayCurveAndBackCloses() throws Exception {
		// Three points at 06:00, 08:00 and 10:00. The last value, 18.4, becomes the power shown.
		ChartedInverter.get().getInverter("+06:00|0.2^08:00|9.5^10:00|18.4*", "inv11", "逆变器A", "0");
		InverterChartActivity activity = Robolectric.buildActivity(InverterChartActivity.class).setup().get();
		assertEquals("逆变器A", ((TextView) activity.findViewById(R.id.inverter_chart_name)).getText().toString());
		assertEquals("18.4kW", ((TextView) activity.findViewById(R.id.inverter_chart_power)).getText().toString());
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.inverter_chart);
		// The chart view is added and laid out asynchronously, so the test waits for a child with
		// real width before it computes touch coordinates.
		waitUntil(() -> holder.getChildCount() == 1 && holder.getChildAt(0).getWidth() > 0);
		GraphicalView chart = (GraphicalView) holder.getChildAt(0);
		// the x axis counts hours from the first point (0 to 4 + 1) inside margins 50 left, 20 right
		float x = 50 + 2f * (chart.getWidth() - 70) / 5;
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		SeriesSelection point = chart.getCurrentSeriesAndPoint();
		// Two hours after 06:00 is 08:00, the second point, so the index is 1.
		assertEquals(1, point.getPointIndex());
		activity.findViewById(R.id.inverter_chart_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pointsNeedTheFrame() {
		ChartedInverter inverter = ChartedInverter.get();
		inverter.getInverter("+10:00|0.1^10:15|0.05*", "a", "A", "0");
		assertEquals(2, inverter.inverterDayValues.size());
		assertEquals("10:15", inverter.inverterDayValues.get(1).pacTime);
		assertEquals("0.05kW", inverter.power_now);
		// This reply has no + and * frame, so the points are cleared. power_now keeps 0.05kW from
		// the earlier call, but the name still changes to B.
		inverter.getInverter("10:30|0.2", "b", "B", "4");
		assertEquals(0, inverter.inverterDayValues.size());
		assertEquals("0.05kW", inverter.power_now);
		assertEquals("B", inverter.name);
		// with no points the chart screen shows the name and no chart
		InverterChartActivity activity = Robolectric.buildActivity(InverterChartActivity.class).setup().get();
		assertEquals("B", ((TextView) activity.findViewById(R.id.inverter_chart_name)).getText().toString());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.inverter_chart)).getChildCount());
		// an empty frame is a day without points
		inverter.getInverter("+*", "c", "C", "0");
		assertEquals(0, inverter.inverterDayValues.size());
		assertEquals("C", inverter.name);
	}
}
