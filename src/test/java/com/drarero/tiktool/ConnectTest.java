/*
 * Tests the connect path two ways against the router that AppHarness runs on a loopback port: by
 * tapping a router in the launcher list to open MikroTikWrapper, and by calling Device's API
 * methods directly. A good login must leave the main menu up with the connection open. A refused
 * login or a closed port must close the screen with a toast, and logout or back must end the
 * session.
 */
package com.drarero.tiktool;

import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.drarero.models.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import libAPI.KeyParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppHarness {

	@Test
	public void tappingARouterLogsInAndShowsTheMainMenu() {
		MikroTikWrapper wrapper = connect(saveRouter("Lab", "admin"));
		assertEquals("Successfully logged in to 127.0.0.1", ShadowToast.getTextOfLatestToast());
		// Each main-menu row shows a single text, so each expected row is a one-element list.
		assertEquals(Arrays.asList(Arrays.asList("Interfaces"), Arrays.asList("IP"), Arrays.asList("System"),
				Arrays.asList("API manual")), rowTexts(list(wrapper)));
		assertTrue(wrapper.device.isConnected());
	}

	@Test
	public void aRefusedLoginAndAClosedPortEachSayWhyAndClose() throws IOException {
		// The socket opens but the password is refused, so setConnNewApi fails at its login step
		// rather than its connect step.
		MikroTikWrapper wrapper = connect(saveRouter("Lab", "wrong"));
		assertTrue(wrapper.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to log in to 127.0.0.1"));

		Device closed = saveRouter("Gone", "admin");
		// Port 0 lets the system pick a free port, and closing the socket at the end of the block
		// leaves nothing listening there, so the connect step itself fails.
		try (ServerSocket free = new ServerSocket(0)) {
			closed.setPort(String.valueOf(free.getLocalPort()));
		}
		// save stores the changed port before connect taps this router in the launcher list.
		closed.save();
		wrapper = connect(closed);
		assertTrue(wrapper.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect  to 127.0.0.1"));
	}

	@Test
	public void logoutAndBackAtTheRootCloseTheConnection() {
		Device device = saveRouter("Lab", "admin");
		MikroTikWrapper wrapper = connect(device);
		Toolbar toolbar = (Toolbar) screen(wrapper).getView().findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
		waitUntil(wrapper::isFinishing);
		// The router's log shows that the logout reached the router, not only that the screen
		// closed.
		waitUntil(() -> router.log.contains("session of admin ended"));

		MikroTikWrapper again = connect(device);
		again.onBackPressed();
		waitUntil(again::isFinishing);
		// Back finishes the screen at once; the disconnect runs on in the background.
		waitUntil(() -> !again.device.isConnected());
	}

	@Test
	public void portKnockingTouchesEachPortBeforeConnecting() throws IOException {
		try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
			Device device = saveRouter("Knock", "admin");
			device.setPortKnocking("1");
			device.setPortKnockingPort(first.getLocalPort() + "," + second.getLocalPort());
			// Knocking runs before the API connect, and each knock connects and then closes at
			// once; setConnNewApi never reads its context, so null is enough.
			assertTrue(device.setConnNewApi("127.0.0.1", "admin", "admin", device.getPort(), null));
			first.setSoTimeout(1000);
			second.setSoTimeout(1000);
			// The finished knocks wait in each socket's listen queue, so accept returns them at
			// once; a knock that never came makes accept time out after a second and fails the
			// test.
			first.accept().close();
			second.accept().close();
			device.disconnect();
		}
	}

	@Test
	public void repliesComeAsMapsAndAsLinesAndErrorsAsAnErrorKey() {
		Device device = saveRouter("Lab", "admin");
		// Before any login con is null, so the method returns null instead of replies.
		assertEquals(null, device.sendComandnewApi("/interface/print", null));
		assertTrue(device.setConnNewApi("127.0.0.1", "admin", "admin", device.getPort(), null));

		List<Map<String, String>> replies = device.sendComandnewApi("/interface/print", null);
		assertEquals("ether1", replies.get(1).get("name"));
		ArrayList<String> lines = device.sendCommand("/interface/print", null);
		// sendCommand gives one line per reply and then a final "!done".
		assertEquals(replies.size() + 1, lines.size());
		assertEquals("!done", lines.get(lines.size() - 1));
		// KeyParser splits only at spaces that are followed by "=", so a value that holds spaces
		// stays whole.
		KeyParser line = new KeyParser(lines.get(3));
		assertEquals("wlan1", line.getValue("name"));
		assertEquals("guests", line.getValue("comment"));
		assertEquals("", line.getValue("no-such-key"));

		// No item has this id, so the library's error comes back as one reply under the "error"
		// key instead of as an exception.
		replies = device.sendComandnewApi("/interface/set .id=*99 mtu=1400", null);
		assertEquals("no such item", replies.get(0).get("error"));
		device.disconnect();
		assertFalse(device.isConnected());
	}
}
