package sg.eldaza.mobile.component;

import java.util.HashMap;

/**
 * String map that can be filled in one expression: new HashMapStringChain().fill("a", "1").fill("b", "2").
 */
public class HashMapStringChain extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public HashMapStringChain fill(String key, String value) {
		put(key, value);
		return this;
	}
}
