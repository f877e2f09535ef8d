/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: only the bar
 * type is used here; STACKED draws every series' bar at the same x, over one another.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		STACKED
	}
}
