/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: the settings of
 * a whole chart. Every setter keeps its value; the chart view reads them when it draws. An axis
 * bound left unset is NaN, and the view then takes it from the data.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a whole chart's settings for the view to read; the axis title and legend text sizes and
 * the legend, zoom, pan and click flags are stored but read by nothing here, whereas AChartEngine
 * acts on them.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int legendHeight;
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;
	private int axesColor = Color.LTGRAY;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private final int[] yLabelsColor = { Color.LTGRAY };
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private Typeface textTypeface;
	private boolean xRoundedLabels;
	private float pointSize = 3;
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor;
	private int xLabels = 5;
	private int yLabels = 5;
	private float xLabelsAngle;
	private boolean showLabels = true;
	private boolean showGridX;
	private boolean showGridY;
	private boolean showLegend = true;
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean clickEnabled;
	private double barSpacing;
	private float barWidth = -1;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** The X text labels by x, in increasing x. */
	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setLegendHeight(int height) {
		this.legendHeight = height;
	}

	public int getLegendHeight() {
		return legendHeight;
	}

	public void setXAxisMin(double min) {
		this.xMin = min;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double max) {
		this.xMax = max;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double min) {
		this.yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		this.yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor[scale];
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setTextTypeface(Typeface typeface) {
		this.textTypeface = typeface;
	}

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public void setXRoundedLabels(boolean rounded) {
		this.xRoundedLabels = rounded;
	}

	public boolean isXRoundedLabels() {
		return xRoundedLabels;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXLabelsAngle(float angle) {
		this.xLabelsAngle = angle;
	}

	public float getXLabelsAngle() {
		return xLabelsAngle;
	}

	public void setShowLabels(boolean show) {
		this.showLabels = show;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowGrid(boolean show) {
		this.showGridX = show;
		this.showGridY = show;
	}

	/** Vertical grid lines at the X labels. */
	public void setShowGridX(boolean show) {
		this.showGridX = show;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	/** Horizontal grid lines at the Y labels. */
	public void setShowGridY(boolean show) {
		this.showGridY = show;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomXEnabled = x;
		this.zoomYEnabled = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panXEnabled = x;
		this.panYEnabled = y;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	/** The gap between bars, as a part of a bar's width. */
	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** A fixed bar width in pixels; unset (below 0), bars fill their slot less the spacing. */
	public void setBarWidth(float width) {
		this.barWidth = width;
	}

	public float getBarWidth() {
		return barWidth;
	}
}
