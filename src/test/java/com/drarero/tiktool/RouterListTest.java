/*
 * Drives the router list screen, DevicesActivity, under Robolectric the way a user would. It uses
 * toolbar items, row long presses, row icons, dialogs and the DeviceDetailActivity form that the
 * list starts for a result, then checks both the rows shown and the Device records stored. The
 * private helpers chain into one flow: start builds the list, form builds the form from the intent
 * the list started, type fills fields, and save presses the form's save item and passes its result
 * code back to the list. Each step drains the main looper so that posted work has run before
 * anything is asserted. Tests that store a second router call buyUnlimited before saving it.
 */
package com.drarero.tiktool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.drarero.models.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouterListTest extends AppHarness {

	/**
	 * setup() takes the activity through create, start and resume, and the idle then runs whatever
	 * those steps posted to the main looper, so callers see the settled screen.
	 */
	private static DevicesActivity start() {
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return devices;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Runs the item by id through the toolbar's own menu, as a tap would, so the activity's menu
	 * handler gets it; the idle lets any started activity, toast or dialog appear before the
	 * caller checks.
	 */
	private static void toolbarAction(Activity activity, int id) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The form that the list started for its result. */
	private static DeviceDetailActivity form(DevicesActivity devices) {
		// Each call consumes the next recorded start-for-result, so calls must match the list's
		// starts one for one; if nothing was started, started is null and the test fails on the
		// next line.
		ShadowActivity.IntentForResult started = shadowOf(devices).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The form is built from the very intent the list started, so it gets whatever extras the
		// list put there, and save later hands this same intent back.
		return Robolectric.buildActivity(DeviceDetailActivity.class, started.intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Saves the form and hands its result back to the list, as the system does. */
	private static void save(DeviceDetailActivity form, DevicesActivity devices) {
		toolbarAction(form, R.id.action_save);
		// A finishing form means the save passed its checks; a refused save leaves the form open,
		// as addsARouterThroughTheForm shows.
		assertTrue(form.isFinishing());
		// Robolectric does not route a finished activity's result to its caller, so the result is
		// delivered here by hand. form.getIntent() is the intent the list started, which lets the
		// shadow match it to request code 1. The data is null, so only the result code arrives.
		shadowOf(devices).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row, as a user does, and picks the context menu's item. */
	private static void longPress(DevicesActivity devices, String name, String item) {
		ListView list = list(devices);
		// A ListView creates row views only when laid out, so it is first measured and laid out at
		// 480 by 800 pixels. getChildAt then holds the visible rows, and the index from rowOf
		// works as a child index only while the row is on screen and the list is unscrolled.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(rowOf(list, name)).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The long press opens a menu that chooseInDialog answers by the item's text, such as Edit
		// or Delete.
		chooseInDialog(item);
	}

	/** Taps the row's options icon, which calls myClickHandler, and picks the item. */
	private static void options(DevicesActivity devices, String name, String item) {
		ListView list = list(devices);
		View row = rows(list).get(rowOf(list, name));
		// The handler gets only the row's imgAction view, so it must work out the router from that
		// view, just as it would from a real tap.
		devices.myClickHandler(row.findViewById(R.id.imgAction));
		chooseInDialog(item);
	}

	@Test
	public void firstStartExplainsTheAppAndTheStore() {
		DevicesActivity devices = start();
		// On first start the list shows an intro dialog, and accepting it leads to a second dialog
		// about in-app purchases. Accepting that one opens ActivityStore and records Firsttime as
		// false in the In-App preferences.
		assertEquals("Working With TikTool", shadowOf(dialog()).getTitle());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog inApp = (AlertDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0);
		assertEquals("Alert In-App", shadowOf(inApp).getTitle());
		inApp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityStore.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
		assertFalse(devices.getSharedPreferences("In-App", Context.MODE_PRIVATE).getBoolean("Firsttime", true));
	}

	@Test
	public void addsARouterThroughTheForm() {
		DevicesActivity devices = start();
		toolbarAction(devices, R.id.action_add);
		DeviceDetailActivity form = form(devices);

		// Saving an empty form is refused with a toast and the form stays open, so nothing reaches
		// the list.
		toolbarAction(form, R.id.action_save);
		assertEquals("Please maintain a summary", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.name, "Home");
		type(form, R.id.address, "192.168.88.1");
		type(form, R.id.username, "admin");
		Switch ssl = (Switch) form.findViewById(R.id.switch_ssl);
		ssl.setChecked(true);
		assertEquals("8729", ((EditText) form.findViewById(R.id.port)).getText().toString());
		ssl.setChecked(false);
		assertEquals("8728", ((EditText) form.findViewById(R.id.port)).getText().toString());
		save(form, devices);

		// Each row is compared as its texts (name, then address:port, then user), and the new
		// record is also read back from storage.
		assertEquals(Arrays.asList(Arrays.asList("Home", "192.168.88.1:8728", "admin")), rowTexts(list(devices)));
		assertEquals("Home", Device.listAll(Device.class).get(0).getName());
	}

	@Test
	public void theFreeAppKeepsOneRouterUntilUnlimitedIsBought() {
		// One router is stored before the list starts, so the free limit is already reached:
		// adding shows the Free app dialog and starts no form.
		saveRouter("First", "admin");
		DevicesActivity devices = start();
		toolbarAction(devices, R.id.action_add);
		assertEquals("Free app", shadowOf(dialog()).getTitle());
		assertNull(shadowOf(devices).getNextStartedActivity());

		// The form is built directly, not from the list, to show that the limit also holds at
		// save: the same dialog appears and the stored count stays 1.
		DeviceDetailActivity form = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
		type(form, R.id.name, "Second");
		toolbarAction(form, R.id.action_save);
		assertEquals("Free app", shadowOf(dialog()).getTitle());
		assertEquals(1, Device.listAll(Device.class).size());

		// After buyUnlimited, a freshly started list lets the same add-and-save path go through,
		// giving two rows.
		buyUnlimited();
		assertEquals("you bought Unlimited in-App.", shadowOf(dialog()).getMessage());
		devices = start();
		toolbarAction(devices, R.id.action_add);
		form = form(devices);
		type(form, R.id.name, "Second");
		save(form, devices);
		assertEquals(2, rowTexts(list(devices)).size());
	}

	@Test
	public void editsARouterByLongPressAndByItsOptionsIcon() {
		// Office is stored with secure SSL set to "1" before the list starts, so the edit form is
		// filled from that record.
		Device office = saveRouter("Office", "admin");
		office.setSecureSSl("1");
		office.save();
		DevicesActivity devices = start();

		// The first edit goes through the long press and renames the row. The second goes through
		// the options icon and finds the row by its new name, which also shows that the rename
		// reached the list.
		longPress(devices, "Office", "Edit");
		DeviceDetailActivity form = form(devices);
		assertEquals("Office", ((EditText) form.findViewById(R.id.name)).getText().toString());
		// An SSL router's own port stays, not the switch's default.
		assertEquals(String.valueOf(router.getPort()), ((EditText) form.findViewById(R.id.port)).getText().toString());
		type(form, R.id.name, "Branch");
		save(form, devices);
		assertEquals("Branch", rowTexts(list(devices)).get(0).get(0));

		options(devices, "Branch", "Edit");
		form = form(devices);
		type(form, R.id.address, "10.1.1.1");
		save(form, devices);
		assertEquals("10.1.1.1:" + router.getPort(), rowTexts(list(devices)).get(0).get(1));
		// The address is checked in storage too, not only in the row.
		assertEquals("10.1.1.1", Device.listAll(Device.class).get(0).getAddress());
	}

	@Test
	public void deletesARouterByLongPressAndByItsOptionsIcon() {
		// Bought first, since the test stores two routers.
		buyUnlimited();
		saveRouter("One", "admin");
		saveRouter("Two", "admin");
		DevicesActivity devices = start();

		// One router is deleted each way: the list shrinks after each delete, and storage is empty
		// at the end.
		longPress(devices, "One", "Delete");
		assertEquals(1, rowTexts(list(devices)).size());
		options(devices, "Two", "Delete");
		assertEquals(0, rowTexts(list(devices)).size());
		assertEquals(0, Device.listAll(Device.class).size());
	}

	@Test
	public void pingMarksAnAnsweringApiPortConnectedAndAClosedOneDisconnected() throws IOException {
		buyUnlimited();
		saveRouter("Up", "admin");
		Device down = saveRouter("Down", "admin");
		// Port 0 binds any free port, and closing the socket at the end of the try frees it again.
		// Down therefore points at a port that is very likely closed when pinged, while Up keeps
		// the port saveRouter gave it.
		try (ServerSocket closed = new ServerSocket(0)) {
			down.setPort(String.valueOf(closed.getLocalPort()));
		}
		down.save();
		DevicesActivity devices = start();
		// 0 before any ping; afterwards a router that answered shows 1 and one that refused shows
		// 2.
		assertEquals(0, devices.arrayDevices.get(0).getIsReachable());

		devices.findViewById(R.id.bntPing).performClick();
		// The ping's result comes later, so the test polls until Down's status leaves 0.
		waitUntil(() -> devices.arrayDevices.get(1).getIsReachable() != 0);
		assertEquals(1, devices.arrayDevices.get(0).getIsReachable());
		assertEquals(2, devices.arrayDevices.get(1).getIsReachable());
		List<View> rows = rows(list(devices));
		// Each row's icon is checked by the drawable resource its background was made from:
		// conected for Up, disconected for Down.
		assertEquals(R.drawable.conected, shadowOf(rows.get(0).findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.disconected, shadowOf(rows.get(1).findViewById(R.id.icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theDopingSettingPingsEveryStart() {
		saveRouter("Up", "admin");
		DevicesActivity devices = start();
		// The settings button starts SettingTiktool, which is built from that intent; its default
		// ping interval is "1", and checking doping stores that preference.
		devices.findViewById(R.id.btnSettings).performClick();
		Intent settings = shadowOf(devices).getNextStartedActivity();
		SettingTiktool screen = Robolectric.buildActivity(SettingTiktool.class, settings).setup().get();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(screen).getString("pingInterval", null));
		((CheckBoxPreference) screen.findPreference("doping")).setChecked(true);

		// A second list, started after doping was checked, pings by itself with no button press;
		// the test passes once Up shows 1.
		DevicesActivity again = start();
		waitUntil(() -> again.arrayDevices.get(0).getIsReachable() == 1);
	}

	@Test
	public void helpAboutAndStoreOpenFromTheBottomButtons() {
		DevicesActivity devices = start();
		devices.findViewById(R.id.btnApi).performClick();
		Intent help = shadowOf(devices).getNextStartedActivity();
		HelpTiktoolActivity helpScreen = Robolectric.buildActivity(HelpTiktoolActivity.class, help).setup().get();
		// The help screen must show 8728 somewhere among its texts.
		assertTrue(texts(helpScreen.getWindow().getDecorView()).toString().contains("8728"));

		devices.findViewById(R.id.btnStore).performClick();
		assertEquals(ActivityStore.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());

		devices.findViewById(R.id.btnAbout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
		// controls and sent are parallel arrays: tapping controls[i] on the About screen must
		// start an intent whose action is sent[i]. Share and mail send; the others view.
		int[] controls = {R.id.rlShare, R.id.btnApps, R.id.imgmail, R.id.imgfacebook, R.id.imgtwitter};
		String[] sent = {Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
		for (int i = 0; i < controls.length; i++) {
			about.findViewById(controls[i]).performClick();
			Intent intent = shadowOf(about).getNextStartedActivity();
			// A chooser wraps the real intent in EXTRA_INTENT, so it is unwrapped first and either
			// form passes.
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals(sent[i], intent.getAction());
		}
	}

	@Test
	public void theStoreAnswersUnpaidUntilTheProductIsOwned() {
		// The billing stub posts onBillingInitialized to the main looper, so after the idle the
		// store has handled it and its progress dialog is not showing.
		ActivityStore store = Robolectric.buildActivity(ActivityStore.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(store.pdialog.isShowing());
		ListView items = list(store);
		// Items 0 and 1 are tapped while the billing stub owns nothing, and Unlimited stays false.
		items.performItemClick(null, 0, 0);
		items.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(store.getSharedPreferences("In-App", 0).getBoolean("Unlimited", false));

		// Once SKU_PREMIUM is owned, the stub calls onProductPurchased during purchase itself.
		// Tapping item 1 therefore stores the flag and shows the bought dialog without another
		// idle.
		store.bp.ownForTest(ActivityStore.SKU_PREMIUM);
		items.performItemClick(null, 1, 0);
		assertTrue(store.getSharedPreferences("In-App", 0).getBoolean("Unlimited", false));
		assertEquals("you bought Unlimited in-App.", shadowOf(dialog()).getMessage());
	}
}
