/*
 * Stand-in for a MikroTik router: no router can be had on this machine, so this small server
 * speaks the RouterOS API protocol on a loopback TCP port, for trying and testing TikTool.
 * Its menus are tables of records read from a data file (stubs/routeros/router.txt); print, add,
 * set, remove, enable and disable work on them while it runs. /interface/monitor-traffic reports
 * this machine's own counters of the interface of that name (/proc/net/dev).
 * Run: java stubs/routeros/RouterStandIn.java PORT [DATAFILE]
 */
package routeros;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterStandIn {

	/** Commands that act on the router itself: answered and written to the output. */
	static final List<String> ACTIONS = Arrays.asList("/system/reboot", "/system/shutdown");

	final Map<String, List<Map<String, String>>> menus = new LinkedHashMap<>();
	/** What the router was told to do and which sessions ended, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final ServerSocket server;
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		String data = args.length > 1 ? args[1] : "stubs/routeros/router.txt";
		RouterStandIn router = new RouterStandIn(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(data)));
		System.out.println("RouterOS API stand-in listening on 127.0.0.1:" + router.getPort());
		router.serve();
	}

	/**
	 * Lines of the data file: "[/menu/path]" starts a table, each following line is one record of
	 * tab-separated key=value words, and "#" starts a comment.
	 */
	public RouterStandIn(int port, List<String> data) throws IOException {
		List<Map<String, String>> table = null;
		for (String line : data) {
			if (line.startsWith("[")) {
				table = new ArrayList<>();
				menus.put(line.substring(1, line.indexOf(']')), table);
			} else if (!line.trim().isEmpty() && !line.startsWith("#")) {
				Map<String, String> record = newRecord();
				for (String word : line.split("\t")) {
					int sep = word.indexOf('=');
					record.put(word.substring(0, sep), word.substring(sep + 1));
				}
				table.add(record);
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves each connection on a thread of its own until the server is closed. */
	public void serve() {
		try {
			while (true) {
				Socket socket = server.accept();
				Thread session = new Thread(() -> new Session(socket).run());
				session.setDaemon(true);
				session.start();
			}
		} catch (IOException closed) {
		}
	}

	/** Serves in the background, for a caller on the same machine. */
	public RouterStandIn start() {
		Thread accept = new Thread(this::serve);
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	void output(String line) {
		System.out.println(line);
		log.add(line);
	}

	private synchronized Map<String, String> newRecord() {
		Map<String, String> record = new LinkedHashMap<>();
		record.put(".id", "*" + Integer.toHexString(nextId++).toUpperCase());
		return record;
	}

	/** One client connection. */
	class Session {
		final Socket socket;
		final Map<String, Thread> streams = new ConcurrentHashMap<>();
		String user;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					List<String> sentence = new ArrayList<>();
					for (String word = readWord(in); !word.isEmpty(); word = readWord(in)) {
						sentence.add(word);
					}
					if (!sentence.isEmpty()) {
						answer(sentence);
					}
				}
			} catch (IOException ended) {
				streams.values().forEach(Thread::interrupt);
				if (user != null) {
					output("session of " + user + " ended");
				}
			}
		}

		void answer(List<String> sentence) throws IOException {
			String command = sentence.get(0);
			String tag = null;
			Map<String, String> attributes = new LinkedHashMap<>();
			for (String word : sentence.subList(1, sentence.size())) {
				if (word.startsWith(".tag=")) {
					tag = word.substring(5);
				} else if (word.startsWith("=")) {
					int sep = word.indexOf('=', 1);
					String key = word.substring(1, sep), value = word.substring(sep + 1);
					attributes.merge(key, value, (old, added) -> old + "," + added);
				}
			}
			try {
				if (command.equals("/login")) {
					login(attributes);
				} else if (user == null) {
					throw new IllegalStateException("not logged in");
				} else if (command.equals("/cancel")) {
					Thread stream = streams.remove(attributes.get("tag"));
					if (stream != null) {
						synchronized (this) {
							stream.interrupt();
							send(attributes.get("tag"), "!trap", "=category=2", "=message=interrupted");
							send(attributes.get("tag"), "!done");
						}
					}
				} else if (command.equals("/interface/monitor-traffic")) {
					monitor(tag, attributes);
					return;
				} else if (ACTIONS.contains(command)) {
					// Only logged and answered with !done, unlike RouterOS, which then restarts or
					// powers off and drops the session.
					output(command);
				} else {
					String ret = onTable(command, attributes, tag);
					if (ret != null) {
						send(tag, "!done", "=ret=" + ret);
						return;
					}
				}
				send(tag, "!done");
			} catch (RuntimeException refused) {
				send(tag, "!trap", "=message=" + refused.getMessage());
				send(tag, "!done");
			}
		}

		void login(Map<String, String> attributes) {
			for (Map<String, String> known : table("/user")) {
				if (known.get("name").equals(attributes.get("name"))
						&& known.get("password").equals(attributes.getOrDefault("password", ""))) {
					user = known.get("name");
					output("session of " + user + " started");
					return;
				}
			}
			throw new IllegalArgumentException("invalid user name or password (6)");
		}

		/** Runs a print, add, set, remove, enable or disable; an add returns the new .id. */
		String onTable(String command, Map<String, String> attributes, String tag) throws IOException {
			int slash = command.lastIndexOf('/');
			List<Map<String, String>> table = table(command.substring(0, slash));
			String verb = command.substring(slash + 1);
			synchronized (table) {
				switch (verb) {
				case "print":
					// Every record is sent whole: .proplist and ? query words are ignored here,
					// unlike RouterOS, which filters the reply by them.
					for (Map<String, String> record : table) {
						sendRecord(tag, record);
					}
					return null;
				case "add":
					Map<String, String> record = newRecord();
					attributes.remove(".id");
					// Any keys are stored as given, unlike RouterOS, which checks each against the
					// menu's parameters and refuses unknown ones with a trap.
					record.putAll(attributes);
					table.add(record);
					return record.get(".id");
				case "set":
					find(table, attributes).putAll(without(attributes, ".id", "numbers"));
					return null;
				case "remove":
					table.remove(find(table, attributes));
					return null;
				case "enable":
				case "disable":
					find(table, attributes).put("disabled", String.valueOf(verb.equals("disable")));
					return null;
				default:
					throw new IllegalArgumentException("no such command");
				}
			}
		}

		/** Streams one reply a second until cancelled; with "once", one reply and the end. */
		void monitor(String tag, Map<String, String> attributes) throws IOException {
			String wanted = attributes.containsKey(".id") ? attributes.get(".id") : attributes.get("interface");
			String name = null;
			for (Map<String, String> record : table("/interface")) {
				if (record.get(".id").equals(wanted) || record.get("name").equals(wanted)) {
					name = record.get("name");
				}
			}
			if (name == null) {
				send(tag, "!trap", "=message=no such item");
				send(tag, "!done");
				return;
			}
			String device = name;
			boolean once = attributes.containsKey("once");
			Thread stream = new Thread(() -> {
				try {
					long[] before = counters(device);
					do {
						Thread.sleep(1000);
						long[] now = counters(device);
						synchronized (this) {
							if (Thread.interrupted()) {
								return;
							}
							send(tag, "!re", "=name=" + device,
									"=rx-bits-per-second=" + (now[0] - before[0]) * 8,
									"=rx-packets-per-second=" + (now[1] - before[1]),
									"=rx-errors-per-second=" + (now[2] - before[2]),
									"=rx-drops-per-second=" + (now[3] - before[3]),
									"=tx-bits-per-second=" + (now[4] - before[4]) * 8,
									"=tx-packets-per-second=" + (now[5] - before[5]),
									"=tx-errors-per-second=" + (now[6] - before[6]),
									"=tx-drops-per-second=" + (now[7] - before[7]));
						}
						before = now;
					} while (!once);
					send(tag, "!done");
				} catch (InterruptedException | IOException stopped) {
				}
			});
			if (tag != null && !once) {
				streams.put(tag, stream);
			}
			stream.setDaemon(true);
			stream.start();
		}

		void sendRecord(String tag, Map<String, String> record) throws IOException {
			List<String> words = new ArrayList<>();
			words.add("!re");
			record.forEach((key, value) -> words.add("=" + key + "=" + value));
			send(tag, words.toArray(new String[0]));
		}

		synchronized void send(String tag, String... words) throws IOException {
			OutputStream out = socket.getOutputStream();
			for (String word : words) {
				writeWord(out, word);
			}
			if (tag != null) {
				writeWord(out, ".tag=" + tag);
			}
			out.write(0);
			out.flush();
		}
	}

	List<Map<String, String>> table(String path) {
		List<Map<String, String>> table = menus.get(path);
		if (table == null) {
			throw new IllegalArgumentException("no such command prefix");
		}
		return table;
	}

	static Map<String, String> find(List<Map<String, String>> table, Map<String, String> attributes) {
		String id = attributes.containsKey(".id") ? attributes.get(".id") : attributes.get("numbers");
		for (Map<String, String> record : table) {
			if (record.get(".id").equals(id)) {
				return record;
			}
		}
		throw new IllegalArgumentException("no such item");
	}

	static Map<String, String> without(Map<String, String> attributes, String... keys) {
		Map<String, String> rest = new LinkedHashMap<>(attributes);
		for (String key : keys) {
			rest.remove(key);
		}
		return rest;
	}

	/**
	 * Received bytes, packets, errors, drops, then the same sent, of this machine's interface
	 * named device; zeros when it has none.
	 */
	static long[] counters(String device) {
		long[] counts = new long[8];
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equals(device)) {
					String[] fields = line.substring(colon + 1).trim().split("\\s+");
					int[] columns = {0, 1, 2, 3, 8, 9, 10, 11};
					for (int i = 0; i < 8; i++) {
						counts[i] = Long.parseLong(fields[columns[i]]);
					}
				}
			}
		} catch (IOException none) {
		}
		return counts;
	}

	static String readWord(DataInputStream in) throws IOException {
		int length = in.readUnsignedByte();
		if ((length & 0x80) == 0) {
		} else if ((length & 0xC0) == 0x80) {
			length = ((length & 0x3F) << 8) | in.readUnsignedByte();
		} else if ((length & 0xE0) == 0xC0) {
			length = ((length & 0x1F) << 16) | in.readUnsignedShort();
		} else if ((length & 0xF0) == 0xE0) {
			length = ((length & 0x0F) << 24) | (in.readUnsignedShort() << 8) | in.readUnsignedByte();
		} else {
			length = in.readInt();
		}
		byte[] word = new byte[length];
		in.readFully(word);
		return new String(word, StandardCharsets.UTF_8);
	}

	static void writeWord(OutputStream out, String word) throws IOException {
		byte[] bytes = word.getBytes(StandardCharsets.UTF_8);
		int n = bytes.length;
		if (n < 0x80) {
			out.write(n);
		} else if (n < 0x4000) {
			out.write((n >> 8) | 0x80);
			out.write(n);
		} else if (n < 0x200000) {
			out.write((n >> 16) | 0xC0);
			out.write(n >> 8);
			out.write(n);
		} else {
			// Lengths from 0x200000 up to 0xFFFFFFF are written here in the five-byte 0xF0 form,
			// where RouterOS uses the four-byte 0xE0 form; readWord accepts both.
			out.write(0xF0);
			out.write(n >> 24);
			out.write(n >> 16);
			out.write(n >> 8);
			out.write(n);
		}
		out.write(bytes);
	}
}
