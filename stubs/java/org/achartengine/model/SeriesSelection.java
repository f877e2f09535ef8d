/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: the point a
 * touch on a chart fell on (its series, its index in that series, its x and its value).
 */
package org.achartengine.model;

public class SeriesSelection {
	private final int seriesIndex;
	private final int pointIndex;
	private final double xValue;
	private final double value;

	public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.xValue = xValue;
		this.value = value;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
