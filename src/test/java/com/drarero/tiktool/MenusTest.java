/*
 * Walks the screens that MikroTikWrapper shows after logging in to the router that AppHarness
 * starts: submenus, web pages, commands, details, list search and sort, edits and adds. Each test
 * calls login first, and buyUnlimited before it when edits must get through; login fills the
 * wrapper field that every helper reads. Screens load in the background, so the helpers find rows
 * by their shown text and wait for them. Results are checked twice: on the screen, and by reading
 * the router's records straight through the device's API connection.
 */
package com.drarero.tiktool;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenusTest extends AppHarness {

	/**
	 * Set by login; every helper dereferences it, so login must run before any of them.
	 */
	private MikroTikWrapper wrapper;

	private void login() {
		wrapper = connect(saveRouter("Lab", "admin"));
	}

	private boolean shows(String text) {
		// getView is null while a screen is still being swapped in; joining all rows into one
		// string lets a part such as "ether" match "ether1".
		return screen(wrapper).getView() != null && rowTexts(list(wrapper)).toString().contains(text);
	}

	/** Taps each named row in turn, waiting for it to show. */
	private void open(String... path) {
		for (String name : path) {
			// Each list fills only after its command returns, and tapping earlier would fail in
			// rowOf.
			waitUntil(() -> shows(name));
			tapRow(list(wrapper), name);
		}
	}

	/** The value a detail shows beside title; null while it shows no such row. */
	private String value(String title) {
		for (List<String> row : rowTexts(list(wrapper))) {
			// A detail row shows its title first and then its value; a title with no second text
			// gives "".
			if (!row.isEmpty() && row.get(0).equals(title)) {
				return row.size() > 1 ? row.get(1) : "";
			}
		}
		return null;
	}

	private List<String> column(int index) {
		List<String> column = new ArrayList<String>();
		for (List<String> row : rowTexts(list(wrapper))) {
			// Every row must have a text at index, or get throws IndexOutOfBoundsException.
			column.add(row.get(index));
		}
		return column;
	}

	/** A record as the router's next print shows it. */
	private Map<String, String> record(String menu, String id) {
		// Reads the router directly, bypassing the screen, so assertions see what the router
		// actually stored.
		for (Map<String, String> record : wrapper.device.sendComandnewApi(menu + "/print", null)) {
			if (record.get(".id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	private void toolbarAction(int id) {
		((Toolbar) screen(wrapper).getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		// Idling runs whatever the action posted, such as a dialog or a new screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typeInDialog(String text) {
		((EditText) dialog().findViewById(R.id.etEdit)).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void menusOpenSubmenusPagesCommandsAndDetails() throws Exception {
		login();
		open("Interfaces");
		waitUntil(() -> shows("Ethernet"));
		wrapper.onBackPressed();
		waitUntil(() -> shows("API manual"));

		open("API manual");
		// A page row starts a view intent for a web page instead of opening a screen.
		Intent page = shadowOf(wrapper).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://help.mikrotik.com/docs/display/ROS/API", page.getDataString());

		open("System", "Reboot");
		assertEquals("Reboot the router now?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> router.log.contains("/system/reboot"));
		// The extra pause gives a duplicate send time to reach the log, so the count below can
		// catch it.
		Thread.sleep(300);
		assertEquals(1, Collections.frequency(router.log, "/system/reboot"));

		// Back from the command's dialog, the System submenu is still shown.
		open("Resources");
		waitUntil(() -> shows("6.49.10"));
		assertEquals("hAP", value("Board"));
	}

	@Test
	public void listsShowRowsAndFilterSearchAndSortThem() {
		login();
		open("Interfaces", "All interfaces");
		waitUntil(() -> rowTexts(list(wrapper)).size() == 5);
		// Row 2 is ether2, showing its name, comment and type.
		assertEquals(Arrays.asList("ether2", "lan", "ether"), rowTexts(list(wrapper)).get(2));
		List<View> rows = rows(list(wrapper));
		// The icon comes from the conected drawable in row 1 and from disconected in row 2, each
		// checked by the resource it was made from.
		assertEquals(R.drawable.conected, shadowOf(rows.get(1).findViewById(R.id.imgBoolean).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.disconected, shadowOf(rows.get(2).findViewById(R.id.imgBoolean).getBackground()).getCreatedFromResId());
		// Paused and resumed, as when another app comes to the front, the list keeps working.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(wrapper);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(wrapper);

		SearchView search = (SearchView) ((Toolbar) screen(wrapper).getView().findViewById(R.id.toolbar)).getMenu()
				.findItem(R.id.action_search).getActionView();
		// "ETH" matches only ether1 and ether2, so the search ignores case; false leaves the query
		// unsubmitted.
		search.setQuery("ETH", false);
		waitUntil(() -> rowTexts(list(wrapper)).size() == 2);
		// An empty query brings back all five rows.
		search.setQuery("", false);
		waitUntil(() -> rowTexts(list(wrapper)).size() == 5);

		toolbarAction(R.id.action_sortAl);
		chooseInDialog("Name z-a");
		assertEquals(Arrays.asList("wlan1", "lo", "ether2", "ether1", "bridge1"), column(0));
		toolbarAction(R.id.action_sortAl);
		chooseInDialog("Name a-z");
		assertEquals(Arrays.asList("bridge1", "ether1", "ether2", "lo", "wlan1"), column(0));
		toolbarAction(R.id.action_sortAl);
		chooseInDialog("comment");
		// Column 1 holds the comment, and the two empty comments sort first.
		assertEquals(Arrays.asList("", "", "guests", "lan", "uplink"), column(1));

		wrapper.onBackPressed();
		open("Ethernet");
		waitUntil(() -> rowTexts(list(wrapper)).size() == 2);
		// The Ethernet list keeps only the two ether interfaces.
		assertEquals(Arrays.asList("ether1", "ether2"), column(0));
	}

	@Test
	public void detailsShowExtraDataNestedDetailsAndStatus() {
		login();
		open("Interfaces", "All interfaces");
		// The extra data is fetched at once, so it is on the screen when the detail shows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		open("lo");
		waitUntil(() -> shows("65536"));
		// lo has no MAC, so its row shows the title with an empty value.
		assertEquals("", value("MAC address"));
		ShadowPausedAsyncTask.overrideExecutor(null);
		wrapper.onBackPressed();

		open("ether1");
		waitUntil(() -> shows("4C:5E:0C:11:22:01"));
		assertEquals("1500", value("MTU"));
		assertEquals("uplink", value("Comment"));

		open("Ethernet");
		waitUntil(() -> shows("1Gbps"));
		assertEquals("enabled", value("ARP"));
		wrapper.onBackPressed();

		open("Status");
		// String.valueOf turns a missing row into "null", which fails the match, so the wait goes
		// on instead of throwing.
		waitUntil(() -> String.valueOf(value("Rx bits/s")).matches("\\d+"));
		assertTrue(value("Tx packets/s").matches("\\d+"));
	}

	@Test
	public void editsAndAddsNeedUnlimited() {
		login();
		open("Interfaces", "All interfaces", "ether1", "MTU");
		typeInDialog("1400");
		// Without Unlimited the edit is replaced by this dialog, and the router keeps its old MTU.
		assertEquals("Beta Testers", shadowOf(dialog()).getTitle());
		assertEquals("1500", record("/interface", "*3").get("mtu"));

		// Three backs lead from the ether1 detail to the list, the Interfaces submenu and then the
		// main menu.
		wrapper.onBackPressed();
		wrapper.onBackPressed();
		wrapper.onBackPressed();
		open("IP", "Addresses");
		toolbarAction(R.id.action_Add);
		// An add without Unlimited is stopped with its own dialog.
		assertEquals("Free app", shadowOf(dialog()).getTitle());
	}

	@Test
	public void eachEditKindChangesTheRowAndTheRouter() {
		// The purchase is made before login so the screens already see it.
		buyUnlimited();
		login();
		open("Interfaces", "All interfaces", "ether1", "Disabled");
		((Switch) dialog().findViewById(R.id.swBoolean)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> value("Disabled").equals("true"));
		// *3 is the router's id for ether1.
		assertEquals("true", record("/interface", "*3").get("disabled"));

		open("Comment");
		typeInDialog("wan");
		waitUntil(() -> value("Comment").equals("wan"));
		open("MTU");
		typeInDialog("1400");
		waitUntil(() -> value("MTU").equals("1400"));
		assertEquals("wan", record("/interface", "*3").get("comment"));
		assertEquals("1400", record("/interface", "*3").get("mtu"));

		open("Ethernet", "ARP");
		chooseInDialog("proxy-arp");
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> value("ARP").equals("proxy-arp"));
		assertEquals("proxy-arp", record("/interface/ethernet", "*3").get("arp"));
		open("ARP");
		// Pressing OK without choosing anything sets ARP back to enabled, as both the row and the
		// router show.
		press(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> value("ARP").equals("enabled"));
		assertEquals("enabled", record("/interface/ethernet", "*3").get("arp"));

		// Four backs climb from the Ethernet detail to the main menu.
		wrapper.onBackPressed();
		wrapper.onBackPressed();
		wrapper.onBackPressed();
		wrapper.onBackPressed();
		open("IP", "Firewall filter", "forward", "Connection state");
		chooseInDialog("established");
		press(AlertDialog.BUTTON_POSITIVE);
		// The row lists the checked values each followed by a comma, while the router stores them
		// without the trailing one.
		waitUntil(() -> value("Connection state").equals("established,new,"));
		Map<String, String> rule = record("/ip/firewall/filter", "*D");
		assertEquals("established,new", rule.get("connection-state"));

		// The rule is removed behind the screen's back, so the next edit fails on the router.
		wrapper.device.sendComandnewApi("/ip/firewall/filter/remove .id=*D", null);
		open("Dst. port");
		typeInDialog("22");
		waitUntil(() -> "no such item".equals(ShadowToast.getTextOfLatestToast()));
		// The router's error appears as a toast and the row keeps its old port.
		assertEquals("23", value("Dst. port"));
	}

	@Test
	public void addsAnItemDirectlyAndThroughTheChooser() {
		buyUnlimited();
		login();
		open("IP", "Addresses");
		waitUntil(() -> rowTexts(list(wrapper)).size() == 2);
		// action_Add opens the add screen; action_add further down sends it.
		toolbarAction(R.id.action_Add);
		open("Address");
		typeInDialog("10.9.9.1/24");
		open("Interface");
		chooseInDialog("ether2");
		press(AlertDialog.BUTTON_POSITIVE);
		open("Comment");
		typeInDialog("lab net");
		// The chosen interface shows before anything is sent.
		assertEquals("ether2", value("Interface"));
		toolbarAction(R.id.action_add);
		waitUntil(() -> rowTexts(list(wrapper)).size() == 3);
		// The new row shows the address, then the comment, then the interface.
		assertEquals(Arrays.asList("10.9.9.1/24", "lab net", "ether2"), rowTexts(list(wrapper)).get(2));
		assertEquals("lab net", record("/ip/address", "*10").get("comment"));

		wrapper.onBackPressed();
		open("Firewall filter");
		waitUntil(() -> rowTexts(list(wrapper)).size() == 3);
		toolbarAction(R.id.action_Add);
		// This list offers a chooser of add screens first.
		chooseInDialog("Drop rule");
		open("Dst. port");
		typeInDialog("3389");
		open("Comment");
		typeInDialog("rdp");
		// Through the options menu, as the menu key opens it.
		shadowOf(wrapper).clickMenuItem(R.id.action_add);
		waitUntil(() -> rowTexts(list(wrapper)).size() == 4);
		List<String> added = rowTexts(list(wrapper)).get(3);
		// The row text goes into the failure message, since these entries carry labels and
		// padding.
		assertTrue(added.toString(), added.contains("Action: drop") && added.contains("    Dst. Port:   3389"));
		assertEquals("rdp", record("/ip/firewall/filter", "*11").get("comment"));
	}
}
