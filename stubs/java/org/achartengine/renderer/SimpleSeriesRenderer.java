/*
 * Stand-in for AChartEngine, a chart library no registry serves, drawing plainly: how one series
 * is drawn (its colour); the other settings are kept as set.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;
	private boolean showLegendItem = true;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public void setShowLegendItem(boolean show) {
		this.showLegendItem = show;
	}
}
