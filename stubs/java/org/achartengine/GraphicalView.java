/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: a view holding a
 * dataset and its renderer. It draws, each time, from the renderer as it is then: the Y labels and
 * grid, the X text labels (or numbered X labels when the renderer asks for some), the axes, and
 * each series as a line (filled below if asked) or as bars, in its series renderer's colour,
 * across the renderer's axis ranges (an unset bound is taken from the data). The plot area is the
 * view less the margins and, at the bottom, the legend height. It remembers where it was last
 * touched, so getCurrentSeriesAndPoint can tell which point lies under that touch by its x.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Draws the chart itself from the dataset and renderer it holds, but draws no legend, axis titles
 * or zoom buttons and never pans or zooms, all of which AChartEngine's view does when the renderer
 * turns them on.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	/** Null for a line chart. */
	private final BarChart.Type barType;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat format = new DecimalFormat("0.##");
	private boolean touched;
	private float touchX;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type barType) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.barType = barType;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touched = true;
		touchX = event.getX();
		return super.onTouchEvent(event);
	}

	/** The point under the last touch, found by its x, or null where there is none. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// A point is matched by x alone, within half a bar or half an x unit; AChartEngine also
		// checks the touch's y against each point's clickable area.
		float[] area = plotArea();
		if (!touched || area == null || touchX < area[0] || touchX > area[2]) {
			return null;
		}
		double[] range = ranges();
		float reach = barType != null ? halfBarWidth(area, range) : (float) (xScale(area, range) / 2);
		SeriesSelection selection = null;
		float nearest = Float.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float distance = Math.abs(toX(series.getX(i), area, range) - touchX);
				if (distance <= reach && distance < nearest) {
					nearest = distance;
					selection = new SeriesSelection(s, i, series.getX(i), series.getY(i));
				}
			}
		}
		return selection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] area = plotArea();
		if (area == null) {
			return;
		}
		double[] range = ranges();
		float left = area[0], top = area[1], right = area[2], bottom = area[3];
		paint.setTypeface(renderer.getTextTypeface());
		paint.setStrokeWidth(1);
		if (renderer.getChartTitle() != null && renderer.getChartTitle().length() > 0) {
			paint.setColor(renderer.getLabelsColor());
			paint.setTextSize(renderer.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, renderer.getChartTitleTextSize(), paint);
		}
		paint.setTextSize(renderer.getLabelsTextSize());
		int yLabels = renderer.getYLabels();
		for (int k = 0; yLabels > 0 && k <= yLabels; k++) {
			double value = range[2] + k * (range[3] - range[2]) / yLabels;
			float y = toY(value, area, range);
			if (renderer.isShowGridY()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			if (renderer.isShowLabels()) {
				paint.setColor(renderer.getYLabelsColor(0));
				paint.setTextAlign(renderer.getYLabelsAlign());
				canvas.drawText(format.format(value), left - 4, y + renderer.getLabelsTextSize() / 3, paint);
			}
		}
		if (renderer.getXLabels() > 0) {
			int xLabels = renderer.getXLabels();
			for (int k = 0; k <= xLabels; k++) {
				double x = range[0] + k * (range[1] - range[0]) / xLabels;
				drawXLabel(canvas, x, renderer.isXRoundedLabels() ? String.valueOf(Math.round(x)) : format.format(x), area, range);
			}
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() >= range[0] && label.getKey() <= range[1]) {
				drawXLabel(canvas, label.getKey(), label.getValue(), area, range);
			}
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		float base = Math.max(top, Math.min(bottom, toY(0, area, range)));
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			if (barType != null) {
				float half = halfBarWidth(area, range);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer.getColor());
				for (int i = 0; i < series.getItemCount(); i++) {
					float x = toX(series.getX(i), area, range);
					float y = toY(series.getY(i), area, range);
					canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
				}
			} else if (series.getItemCount() > 0) {
				drawLine(canvas, series, seriesRenderer, area, range);
			}
		}
		canvas.restore();
	}

	private void drawLine(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer, float[] area, double[] range) {
		XYSeriesRenderer lineRenderer = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer : null;
		Path line = new Path();
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = toX(series.getX(i), area, range);
			float y = toY(series.getY(i), area, range);
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		if (lineRenderer != null && lineRenderer.isFillBelowLine()) {
			Path fill = new Path(line);
			fill.lineTo(toX(series.getX(series.getItemCount() - 1), area, range), area[3]);
			fill.lineTo(toX(series.getX(0), area, range), area[3]);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(lineRenderer.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(lineRenderer != null ? lineRenderer.getLineWidth() : 1);
		canvas.drawPath(line, paint);
		if (lineRenderer != null && lineRenderer.getPointStyle() != null) {
			paint.setStyle(lineRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < series.getItemCount(); i++) {
				canvas.drawCircle(toX(series.getX(i), area, range), toY(series.getY(i), area, range), renderer.getPointSize(), paint);
			}
		}
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawXLabel(Canvas canvas, double value, String text, float[] area, double[] range) {
		float x = toX(value, area, range);
		if (renderer.isShowGridX()) {
			paint.setColor(renderer.getGridColor());
			canvas.drawLine(x, area[1], x, area[3], paint);
		}
		if (!renderer.isShowLabels() || text == null || text.length() == 0) {
			return;
		}
		float angle = renderer.getXLabelsAngle();
		float y = area[3] + renderer.getLabelsTextSize() + 4;
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : angle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
		canvas.save();
		canvas.rotate(angle, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	/** Left, top, right, bottom of the plot, or null where the view is too small for one. */
	private float[] plotArea() {
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		// The legend height is kept free at the bottom, but no legend is drawn in it, unlike
		// AChartEngine, which draws the legend there when it is shown.
		float bottom = getHeight() - margins[2] - renderer.getLegendHeight();
		return right > left && bottom > top ? new float[] { left, top, right, bottom } : null;
	}

	/** X min, x max, y min, y max: the renderer's where set, else the data's. */
	private double[] ranges() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		double[] set = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		for (int k = 0; k < 4; k++) {
			if (Double.isNaN(set[k])) {
				set[k] = data[0] <= data[1] ? data[k] : 0;
			}
		}
		if (set[1] <= set[0]) {
			set[1] = set[0] + 1;
		}
		if (set[3] <= set[2]) {
			set[3] = set[2] + 1;
		}
		return set;
	}

	/** Pixels per x unit. */
	private double xScale(float[] area, double[] range) {
		return (area[2] - area[0]) / (range[1] - range[0]);
	}

	private float halfBarWidth(float[] area, double[] range) {
		if (renderer.getBarWidth() > 0) {
			return renderer.getBarWidth() / 2;
		}
		return (float) (xScale(area, range) / (1 + renderer.getBarSpacing()) / 2);
	}

	private float toX(double x, float[] area, double[] range) {
		return (float) (area[0] + (x - range[0]) * xScale(area, range));
	}

	private float toY(double y, float[] area, double[] range) {
		return (float) (area[3] - (y - range[2]) * (area[3] - area[1]) / (range[3] - range[2]));
	}
}
