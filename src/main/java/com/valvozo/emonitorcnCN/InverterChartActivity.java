/*
 * Shows one inverter's name, current power and day curve, all read from the shared ChartedInverter
 * object rather than from the intent. The header and back button are set up first, so they stay
 * usable when there are no values. With values, each sample becomes a point whose x is hours since
 * the first sample. The renderer is sized from the peak value and the whole-hour span. Labels go
 * on every third hour slot, and the chart view fills the inverter_chart layout.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ChartedInverter;
import com.valvozo.emonitorcnCN.model.PeriodValue;
import com.valvozo.emonitorcnCN.utils.Common;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * One inverter's day curve, from ChartedInverter, which InvertersFragment fills before it opens
 * this screen. The chart is built the way DayChartFragment builds the station's.
 */
public class InverterChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inverter_chart);
		ChartedInverter inverter = ChartedInverter.get();
		((TextView) findViewById(R.id.inverter_chart_name)).setText(inverter.name);
		((TextView) findViewById(R.id.inverter_chart_power)).setText(inverter.power_now);
		((Button) findViewById(R.id.inverter_chart_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<PeriodValue> values = inverter.inverterDayValues;
		// With an empty list the screen keeps its header and back button but never adds a chart
		// view.
		if (values.size() == 0) {
			return;
		}
		String firstDate = values.get(0).pacTime;
		// Integer division truncates, so a difference of 750 gives a span of 12, and the renderer
		// is given 13 slots (hourSpan + 1) so the last partial hour still has room.
		long hourSpan = Common.timeDiff(firstDate, values.get(values.size() - 1).pacTime) / 60;
		// Starting at 0 means the peak passed to the renderer is never below 0, even if every
		// value is negative.
		double maxvalue = 0;
		XYSeries series = new XYSeries(" ");
		for (PeriodValue a_period_value : values) {
			maxvalue = Math.max(maxvalue, a_period_value.PeriodPacValue);
			// The x value uses the same difference divided by 60.0, so points fall between label
			// slots; for example, 90 gives x = 1.5.
			series.add(Common.timeDiff(firstDate, a_period_value.pacTime) / 60.0, a_period_value.PeriodPacValue);
		}
		XYMultipleSeriesRenderer renderer = Common.buildLineRenderer(maxvalue, hourSpan + 1, -1, -1, -1, -1,
				getString(R.string.powertitle), getString(R.string.powermtitle), this);
		renderer.setMargins(new int[]{10, 50, 0, 20});
		// Adds 10% headroom over whatever top buildLineRenderer chose, so the peak does not touch
		// the frame.
		renderer.setYAxisMax(renderer.getYAxisMax() * 1.1);
		// The first sample time must start with an integer followed by a colon, such as "06:15";
		// the text before that colon is the starting hour.
		int hour = Integer.parseInt(firstDate.substring(0, firstDate.indexOf(":")));
		for (int k = 0; k <= hourSpan; k++) {
			// Only slots 0, 3, 6 and so on get text: the start hour plus k, zero-padded, then the
			// first time's part from the colon on. A first time of "06:15" gives "06:15", "09:15",
			// "12:15".
			renderer.addXTextLabel(k, k % 3 == 0 ? String.format("%02d", hour + k) + firstDate.substring(firstDate.indexOf(":")) : "");
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		((LinearLayout) findViewById(R.id.inverter_chart)).addView(ChartFactory.getLineChartView(this, dataset, renderer),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
