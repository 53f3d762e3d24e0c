/*
 * Small working replacement for the GraphView 3 API (only GraphView 4, with other classes, is
 * served): the members the app calls. It draws each series as a line in its colour over the
 * viewport, with the title and a legend.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	}

	public static class GraphViewStyle {
		int numHorizontalLabels = 5;

		public void setNumHorizontalLabels(int numHorizontalLabels) {
			this.numHorizontalLabels = numHorizontalLabels;
		}
	}

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth = 120;
	private double viewportStart;
	private double viewportSize;
	boolean scrollable;
	boolean scalable;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		setMinimumHeight(200);
	}

	/** Draws one series' points, already in view coordinates. */
	protected abstract void drawSeries(Canvas canvas, float[] x, float[] y, Paint paint);

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
	}

	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
	}

	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
	}

	/**
	 * Only stored: this class has no touch handling, unlike GraphView 3, where these flags turn on
	 * scrolling and pinch-zoom of the viewport.
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void addSeries(GraphViewSeries graphSeries) {
		series.add(graphSeries);
		graphSeries.graphs.add(this);
		invalidate();
	}

	/** Moves the viewport so that it ends at the newest point. */
	void scrollToEnd() {
		double maxX = viewportStart + viewportSize;
		for (GraphViewSeries s : series) {
			maxX = Math.max(maxX, s.values.get(s.values.size() - 1).valueX);
		}
		viewportStart = maxX - viewportSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = 14 * getResources().getDisplayMetrics().density;
		float top = textSize * 2, bottom = getHeight() - textSize * 1.5f, width = getWidth();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(title, (width - paint.measureText(title)) / 2, textSize * 1.2f, paint);
		canvas.drawLine(0, bottom, width, bottom, paint);
		// With no viewport set, viewportSize stays 0 and every x is divided by it, whereas
		// GraphView 3 then spans all the data.
		double end = viewportStart + viewportSize, maxY = 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData point : s.values) {
				if (point.valueX >= viewportStart && point.valueX <= end) {
					maxY = Math.max(maxY, point.valueY);
				}
			}
		}
		// The y axis always starts at 0 here; GraphView 3 starts it at the smallest visible value
		// unless a manual range is set.
		maxY = maxY > 0 ? maxY : 1;
		for (int i = 0; i < style.numHorizontalLabels; i++) {
			double labelX = viewportStart + viewportSize * i / (style.numHorizontalLabels - 1);
			canvas.drawText(String.valueOf(Math.round(labelX)), (float) ((labelX - viewportStart) / viewportSize) * (width - textSize * 2), getHeight() - textSize * 0.3f, paint);
		}
		canvas.drawText(String.format("%.2f", maxY), 0, top, paint);
		for (int n = 0; n < series.size(); n++) {
			GraphViewSeries s = series.get(n);
			List<Float> xs = new ArrayList<Float>(), ys = new ArrayList<Float>();
			for (GraphViewData point : s.values) {
				if (point.valueX >= viewportStart && point.valueX <= end) {
					xs.add((float) ((point.valueX - viewportStart) / viewportSize * width));
					ys.add((float) (bottom - point.valueY / maxY * (bottom - top)));
				}
			}
			float[] x = new float[xs.size()], y = new float[ys.size()];
			for (int i = 0; i < x.length; i++) {
				x[i] = xs.get(i);
				y[i] = ys.get(i);
			}
			paint.setColor(s.style.color);
			paint.setStrokeWidth(s.style.thickness);
			drawSeries(canvas, x, y, paint);
			if (showLegend) {
				float legendTop = legendAlign == LegendAlign.TOP ? top : legendAlign == LegendAlign.MIDDLE ? (top + bottom) / 2 : bottom - textSize * 3;
				float legendY = legendTop + textSize * (n + 1);
				canvas.drawLine(width - legendWidth, legendY - textSize / 3, width - legendWidth + textSize, legendY - textSize / 3, paint);
				paint.setStrokeWidth(1);
				canvas.drawText(s.description, width - legendWidth + textSize * 1.5f, legendY, paint);
			}
		}
	}
}
