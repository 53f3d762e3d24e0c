/*
 * Small working replacement for the GraphView 3 API (only GraphView 4, with other classes, is
 * served): the members the app calls. It draws each series as a line in its colour over the
 * viewport, with the title and a legend.
 */
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public final int color;
		public final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final List<GraphView.GraphViewData> values;
	final List<GraphView> graphs = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = new ArrayList<GraphView.GraphViewData>(Arrays.asList(values));
	}

	/** Adds a point; with scrollToEnd each graph showing this series moves to the newest point. */
	public void appendData(GraphView.GraphViewData value, boolean scrollToEnd) {
		values.add(value);
		for (GraphView graph : graphs) {
			if (scrollToEnd) {
				graph.scrollToEnd();
			}
			graph.invalidate();
		}
	}
}
