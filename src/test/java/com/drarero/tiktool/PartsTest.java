/*
 * Tests parts that are built straight under Robolectric, without logging in through the screens:
 * DiscoveryActivity's address lookup, InsideDevices, FragmentEdit for each editor type and across
 * recreation, ListTiktoolItem built from a KeyParser, and the SQLite device table. The class
 * doesn't extend AppHarness, so no router is started.
 */
package com.drarero.tiktool;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.drarero.fragments.FragmentEdit;
import com.drarero.models.ListTiktoolItem;
import com.drarero.sqlite.DeviceDatabaseHelper;
import com.drarero.sqlite.DeviceDatabaseOpenHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import libAPI.KeyParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parts that no screen starts, each through its own code. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void discoveryFindsThisMachinesWiredOrWirelessAddress() throws Exception {
		DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		InetAddress found = discovery.getIpAddress();
		boolean wired = false;
		for (NetworkInterface candidate : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			// wired ends up true when any eth0 or wlan0 interface other than loopback has an
			// address, so the expected result depends on the machine running the test.
			wired |= wiredOrWireless(candidate) && !candidate.isLoopback() && candidate.getInetAddresses().hasMoreElements();
		}
		if (wired) {
			assertTrue(wiredOrWireless(NetworkInterface.getByInetAddress(found)));
			// The broadcast lookup is only run, so the test checks just that it returns without
			// throwing.
			discovery.getBroadcast(found);
		} else {
			// With no such interface, getIpAddress must come back null.
			assertNull(found);
		}
	}

	private static boolean wiredOrWireless(NetworkInterface candidate) {
		// Matches by part of the display name, so names such as "eth0:1" count too.
		return candidate.getDisplayName().contains("eth0") || candidate.getDisplayName().contains("wlan0");
	}

	@Test
	public void insideDevicesStarts() {
		assertFalse(Robolectric.buildActivity(InsideDevices.class).setup().get().isFinishing());
	}

	@Test
	public void fragmentEditShowsTheEditorOfItsType() throws Exception {
		ActivityController<InsideDevices> controller = Robolectric.buildActivity(InsideDevices.class).setup();
		InsideDevices host = controller.get();
		// Type 9 is expected to get no view at all.
		int[] types = {FragmentEdit.BOOLEANEDIT, FragmentEdit.TEXTVIEWEDIT, FragmentEdit.TEXTFIELDEDIT, FragmentEdit.COMBOEDIT, FragmentEdit.CHECKEDIT, 9};
		for (int type : types) {
			FragmentEdit edit = new FragmentEdit();
			edit.setType(type);
			// commitNow attaches the fragment at once, so its view is ready to inspect on the next
			// line.
			host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, edit).commitNow();
			View view = edit.getView();
			if (type == FragmentEdit.BOOLEANEDIT) {
				Switch editor = (Switch) view.findViewById(R.id.swBoolean);
				// With no parameters set, the switch shows these two labels.
				assertEquals("Hi", editor.getTextOn());
				assertEquals("No hi", editor.getTextOff());
			} else if (type == 9) {
				assertNull(view);
			} else {
				assertTrue(view.findViewById(R.id.list) instanceof ListView);
			}
		}

		// Recreated by the system, as on rotation, it keeps its type and parameters.
		FragmentEdit edit = new FragmentEdit();
		edit.setType(FragmentEdit.COMBOEDIT);
		edit.setParams(new JSONObject("{\"title\":\"ARP\"}"));
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, edit).commitNow();
		// recreate tears the activity down and builds a new one, restoring its fragments from
		// saved state, so the type and parameters survive only if FragmentEdit saves them.
		controller.recreate();
		// The restored fragment is read from the new activity, not from the old host.
		FragmentEdit again = (FragmentEdit) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(again.getView().findViewById(R.id.list) instanceof ListView);
		assertEquals("ARP", again.getParams().getString("title"));
	}

	@Test
	public void listItemTakesItsFieldsFromTheHyphenatedKeys() {
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("name", "ether1");
		reply.put("default-name", "ether1-gateway");
		reply.put("mac-address", "4C:5E:0C:11:22:01");
		reply.put("max-l2mtu", "4074");
		reply.put("fast-path", "true");
		KeyParser kp = new KeyParser();
		// setKeyMap copies the map, so the parser answers from the same keys and values.
		kp.setKeyMap(reply);
		ListTiktoolItem item = new ListTiktoolItem(kp);
		assertEquals("ether1-gateway", item.getDefaultName());
		assertEquals("4C:5E:0C:11:22:01", item.getMacAddress());
		assertEquals("4074", item.getMax_l2mtu());
		assertEquals("true", item.getFastPath());
		// The reply has no comment key and KeyParser gives "" for a missing key, so the item's
		// comment is empty.
		assertEquals("", item.getComment());
	}

	@Test
	public void theOldDeviceTableIsCreatedAndRead() {
		DeviceDatabaseHelper helper = new DeviceDatabaseHelper(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put(DeviceDatabaseHelper.COLUMN_NAME, "Home");
		row.put(DeviceDatabaseHelper.COLUMN_ADDRESS, "192.168.88.1");
		row.put(DeviceDatabaseHelper.COLUMN_PORT, "8728");
		row.put(DeviceDatabaseHelper.COLUMN_USERNAME, "admin");
		row.put(DeviceDatabaseHelper.COLUMN_PASSWORD, "");
		// The row is written through the open helper itself, so it is already stored when
		// getAllData reads the table.
		new DeviceDatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.insertOrThrow(DeviceDatabaseHelper.TABLE_DEVICES, null, row);
		try (Cursor rows = helper.getAllData()) {
			assertTrue(rows.moveToFirst());
			assertEquals("Home", rows.getString(rows.getColumnIndexOrThrow(DeviceDatabaseHelper.COLUMN_NAME)));
			// A count of exactly one shows the table held nothing before this insert.
			assertEquals(1, rows.getCount());
		}
		// Opening the database creates its file under the app's database path.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("devicetable.db").exists());
	}
}
