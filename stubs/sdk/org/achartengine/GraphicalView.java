// Stand-in for AChartEngine: a view drawing each series of its dataset as a line, with its renderer's colours.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	public final XYMultipleSeriesDataset dataset;
	public final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Invalidates directly, so call it on the UI thread; AChartEngine posts the invalidate through
	 * a Handler.
	 */
	public void repaint() {
		invalidate();
	}

	/**
	 * Draws only the background, series lines, fills and titles; AChartEngine also draws axes and
	 * labels.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float text = renderer.labelsTextSize;
		float left = text * 2;
		float top = text * 2;
		float right = getWidth() - text;
		float bottom = getHeight() - text * 2;

		paint.setStyle(Paint.Style.FILL);
		if (renderer.applyBackgroundColor) {
			canvas.drawColor(renderer.marginsColor);
			paint.setColor(renderer.backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (XYSeries series : dataset.series) {
			for (double[] point : series.points) {
				minX = Math.min(minX, point[0]);
				maxX = Math.max(maxX, point[0]);
				minY = Math.min(minY, point[1]);
				maxY = Math.max(maxY, point[1]);
			}
		}
		if (!Double.isNaN(renderer.yAxisMin)) minY = renderer.yAxisMin;
		if (!Double.isNaN(renderer.yAxisMax)) maxY = renderer.yAxisMax;
		double spanX = maxX > minX ? maxX - minX : 1;
		double spanY = maxY > minY ? maxY - minY : 1;

		for (int i = 0; i < dataset.series.size() && i < renderer.seriesRenderers.size(); i++) {
			XYSeries series = dataset.series.get(i);
			XYSeriesRenderer seriesRenderer = renderer.seriesRenderers.get(i);
			if (series.points.isEmpty()) continue;
			Path line = new Path();
			float firstX = 0, lastX = 0;
			for (int j = 0; j < series.points.size(); j++) {
				double[] point = series.points.get(j);
				lastX = (float) (left + (point[0] - minX) / spanX * (right - left));
				float y = (float) (bottom - (point[1] - minY) / spanY * (bottom - top));
				if (j == 0) {
					firstX = lastX;
					line.moveTo(lastX, y);
				} else {
					line.lineTo(lastX, y);
				}
			}
			if (seriesRenderer.fillBelowLine) {
				Path fill = new Path(line);
				fill.lineTo(lastX, bottom);
				fill.lineTo(firstX, bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer.fillBelowLineColor);
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(seriesRenderer.lineWidth);
			paint.setColor(seriesRenderer.color);
			canvas.drawPath(line, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff808080);
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.chartTitle, (left + right) / 2, text, paint);
		canvas.drawText(renderer.xTitle, (left + right) / 2, getHeight() - text / 2, paint);
		canvas.save();
		canvas.rotate(-90, text, (top + bottom) / 2);
		canvas.drawText(renderer.yTitle, text, (top + bottom) / 2, paint);
		canvas.restore();
	}
}
