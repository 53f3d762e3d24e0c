package libAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key=value words of one router reply. A reply line holds words such as "!re =name=ether1
 * =mtu=1500"; each word that starts with "=" gives one key and its value.
 */
public class KeyParser {

	private Map<String, String> keyMap = new LinkedHashMap<String, String>();

	public KeyParser() {
	}

	public KeyParser(String line) {
		for (String word : line.split(" (?==)")) {
			int sep = word.indexOf('=', 1);
			if (word.startsWith("=") && sep > 0) {
				keyMap.put(word.substring(1, sep), word.substring(sep + 1));
			}
		}
	}

	public void setKeyMap(Map<String, String> map) {
		keyMap = new LinkedHashMap<String, String>(map);
	}

	/** The parser's own map: values put into it are read back by getValue. */
	public Map<String, String> getMap() {
		return keyMap;
	}

	/** The value of key, or "" when the reply has no such key. */
	public String getValue(String key) {
		String value = keyMap.get(key);
		return value == null ? "" : value;
	}
}
