// Stand-in for AChartEngine: how one series is drawn (line colour and width, fill below the line).
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
	public int color = Color.BLUE;
	public float lineWidth = 1;
	public boolean fillBelowLine;
	public int fillBelowLineColor = Color.argb(125, 0, 0, 200);

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setFillBelowLine(boolean fill) {
		fillBelowLine = fill;
	}

	public void setFillBelowLineColor(int color) {
		fillBelowLineColor = color;
	}

	// points and values are not drawn on this chart
	public void setFillPoints(boolean fill) {
	}

	public void setDisplayChartValues(boolean display) {
	}
}
