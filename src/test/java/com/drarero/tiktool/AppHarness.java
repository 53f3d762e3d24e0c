package com.drarero.tiktool;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarero.models.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import routeros.RouterStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers: the router stand-in on a free loopback port, waits, dialogs and list rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		router = new RouterStandIn(0, Files.readAllLines(Paths.get("stubs/routeros/router.txt"))).start();
	}

	@After
	public void stopRouter() throws Exception {
		router.close();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	protected static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's list row that shows text. */
	protected static void chooseInDialog(String text) {
		ListView list = dialog().getListView();
		list.performItemClick(null, rowOf(list, text), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a view and its children. */
	protected static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				found.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					found.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return found;
	}

	/** Each row of the list, as its adapter draws it. */
	protected static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	protected static List<List<String>> rowTexts(ListView list) {
		List<List<String>> texts = new ArrayList<List<String>>();
		for (View row : rows(list)) {
			texts.add(texts(row));
		}
		return texts;
	}

	protected static int rowOf(ListView list, String text) {
		List<List<String>> texts = rowTexts(list);
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts);
	}

	protected static void tapRow(ListView list, String text) {
		int row = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A router saved as the router form saves it, pointing at the stand-in. */
	protected Device saveRouter(String name, String password) {
		Device device = new Device(null, name, "127.0.0.1", String.valueOf(router.getPort()), "admin",
				password, "", "", "0", "", new java.util.Date(), "0");
		device.save();
		return device;
	}

	/** Taps the router in the launcher's list and waits for the main menu or the end. */
	protected static MikroTikWrapper connect(Device device) {
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		tapRow((ListView) devices.findViewById(R.id.list), device.getName());
		Intent started = shadowOf(devices).getNextStartedActivity();
		MikroTikWrapper wrapper = Robolectric.buildActivity(MikroTikWrapper.class, started).setup().get();
		waitUntil(() -> wrapper.isFinishing() || screen(wrapper) != null);
		return wrapper;
	}

	protected static Fragment screen(MikroTikWrapper wrapper) {
		return wrapper.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static ListView list(MikroTikWrapper wrapper) {
		return (ListView) screen(wrapper).getView().findViewById(R.id.list);
	}

	/** Buys Unlimited through the store, with the billing stand-in told by this test that it is owned. */
	protected static void buyUnlimited() {
		ActivityStore store = Robolectric.buildActivity(ActivityStore.class).setup().get();
		store.bp.ownForTest(ActivityStore.SKU_PREMIUM);
		ListView list = (ListView) store.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
