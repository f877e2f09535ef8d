/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: the point style
 * a line series marks its points with.
 */
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
