/*
 * Exercises the live traffic monitor. connect(saveRouter(...)) gives a MikroTikWrapper whose list
 * is walked down to the lo interface's Traffic row, which adds a FragmentTraffic under the tag
 * "Traffic" showing rates and a GraphView. The graph keeps its series and their points in
 * non-public fields, which points reads by reflection to tell whether the monitor is still feeding
 * it. Replies arrive over time, so checks poll with waitUntil or grows. The second test drives
 * TrafficTikTool on its own as an Observable.
 */
package com.drarero.tiktool;

import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarero.fragments.FragmentTraffic;
import com.drarero.models.Device;
import com.drarero.models.TrafficTikTool;
import com.jjoe64.graphview.GraphView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrafficTest extends AppHarness {

	/** Points drawn so far in the graph's first series. */
	private static int points(GraphView graph) {
		try {
			// Both fields are non-public, so they are read by reflection; a missing field fails
			// the test with an AssertionError, and a graph with no series fails on get(0).
			Field series = GraphView.class.getDeclaredField("series");
			series.setAccessible(true);
			Object first = ((List<?>) series.get(graph)).get(0);
			Field values = first.getClass().getDeclaredField("values");
			values.setAccessible(true);
			return ((List<?>) values.get(first)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static GraphView graph(Fragment traffic) {
		// The fragment puts its GraphView as the first child of the graph1 container.
		return (GraphView) ((ViewGroup) traffic.getView().findViewById(R.id.graph1)).getChildAt(0);
	}

	private static String text(Fragment traffic, int id) {
		return ((TextView) traffic.getView().findViewById(id)).getText().toString();
	}

	/** Waits two and a half seconds and tells whether the graph gained a point. */
	private static boolean grows(GraphView graph) throws Exception {
		// Idles the main looper every 50 ms for 2.5 s so that posted updates run while time
		// passes. A monitor replying about once a second gains points in that window; a stopped
		// one gains none.
		int before = points(graph);
		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return points(graph) > before;
	}

	private void openTraffic(MikroTikWrapper wrapper) {
		// The list fills as the router answers, so the Traffic row is awaited before it is tapped.
		waitUntil(() -> rowTexts(list(wrapper)).toString().contains("Traffic"));
		tapRow(list(wrapper), "Traffic");
	}

	@Test
	public void theMonitorShowsRatesAndAGraphUntilStopOrBack() throws Exception {
		MikroTikWrapper wrapper = connect(saveRouter("Lab", "admin"));
		// Each tap opens the next level, whose row must appear before it can be tapped:
		// Interfaces, then All interfaces, then lo, whose list offers Traffic.
		for (String row : new String[] {"Interfaces", "All interfaces", "lo"}) {
			waitUntil(() -> rowTexts(list(wrapper)).toString().contains(row));
			tapRow(list(wrapper), row);
		}
		openTraffic(wrapper);
		Fragment traffic = wrapper.getSupportFragmentManager().findFragmentByTag("Traffic");
		assertTrue(traffic instanceof FragmentTraffic);
		GraphView graph = graph(traffic);
		// Waits until a receive rate shows in kbps and the graph holds more than two points, so
		// the monitor is known to be streaming.
		waitUntil(() -> text(traffic, R.id.tvRxRate).endsWith("kbps") && points(graph) > 2);
		assertTrue(text(traffic, R.id.tvTxRate).endsWith("kbps"));
		assertTrue(text(traffic, R.id.tvRxPacketRate).endsWith(" p/s"));
		// The receive error rate reads 0.0 p/s and is drawn in gray.
		assertEquals("0.0 p/s", text(traffic, R.id.tvRxErrors));
		assertEquals(Color.GRAY, ((TextView) traffic.getView().findViewById(R.id.tvRxErrors)).getCurrentTextColor());

		((Toolbar) traffic.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_stop, 0);
		// The stop item removes the fragment and returns to the list, and the old graph gaining
		// nothing shows that the monitor stopped updating it.
		waitUntil(() -> wrapper.getSupportFragmentManager().findFragmentByTag("Traffic") == null);
		assertTrue(rowTexts(list(wrapper)).toString().contains("Traffic"));
		assertTrue(!grows(graph));

		openTraffic(wrapper);
		GraphView again = graph(wrapper.getSupportFragmentManager().findFragmentByTag("Traffic"));
		waitUntil(() -> points(again) > 2);
		// Back closes the monitor the same way but keeps the router connection open.
		wrapper.onBackPressed();
		waitUntil(() -> wrapper.getSupportFragmentManager().findFragmentByTag("Traffic") == null);
		assertTrue(!grows(again));
		assertTrue(wrapper.device.isConnected());

		// A reply that comes after the system has closed the screen crashes nothing.
		openTraffic(wrapper);
		GraphView last = graph(wrapper.getSupportFragmentManager().findFragmentByTag("Traffic"));
		waitUntil(() -> points(last) > 2);
		// Exceptions left uncaught on other threads during the shutdown are collected instead of
		// crashing. Pause, stop and destroy are called as the system would call them, and 1.5 s
		// lets at least one late reply arrive. The previous handler is restored before the
		// assertion so that a failure does not leave this one installed.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(wrapper);
		system.callActivityOnStop(wrapper);
		system.callActivityOnDestroy(wrapper);
		Thread.sleep(1500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void trafficTikToolNotifiesOncePerReplyUntilCancelled() throws Exception {
		Device device = saveRouter("Lab", "admin");
		assertTrue(device.setConnNewApi("127.0.0.1", "admin", "admin", device.getPort(), null));
		TrafficTikTool traffic = new TrafficTikTool(device, null);
		AtomicInteger replies = new AtomicInteger();
		traffic.addObserver((observable, data) -> replies.incrementAndGet());
		traffic.sendcommand("/interface/monitor-traffic interface=lo");
		// Each reply notifies the observer once, so two notifications mean two replies have been
		// processed.
		waitUntil(() -> replies.get() >= 2);
		assertTrue(traffic.getCounts(1) > 0);
		assertTrue(traffic.getCounts(7) > 0);

		// cancel must return "Cancel". The first pause lets any reply already under way land, and
		// the second checks that no notification follows over a span longer than the one-second
		// pace of replies.
		assertEquals("Cancel", traffic.cancel());
		Thread.sleep(1500);
		int stopped = replies.get();
		Thread.sleep(1500);
		assertEquals(stopped, replies.get());
		// The connection is closed so it does not outlive the test.
		device.disconnect();
	}
}
