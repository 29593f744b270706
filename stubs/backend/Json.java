// stand-in for the app's own back-end server (not available): JSON reader and writer of its data file
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null, and writes
 * those back as JSON text.
 */
class Json {
	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.space();
		if (json.pos != text.length()) {
			throw new IllegalArgumentException("text after JSON value at " + json.pos);
		}
		return value;
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object value() {
		space();
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			space();
			if (text.charAt(pos) == '}') {
				pos++;
				return map;
			}
			do {
				space();
				String key = string();
				space();
				expect(':');
				map.put(key, value());
				space();
			} while (text.charAt(pos++) == ',');
			if (text.charAt(pos - 1) != '}') {
				throw new IllegalArgumentException("expected } at " + (pos - 1));
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos++;
			space();
			if (text.charAt(pos) == ']') {
				pos++;
				return list;
			}
			do {
				list.add(value());
				space();
			} while (text.charAt(pos++) == ',');
			if (text.charAt(pos - 1) != ']') {
				throw new IllegalArgumentException("expected ] at " + (pos - 1));
			}
			return list;
		}
		if (c == '"') {
			return string();
		}
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		if (number.matches("-?\\d+")) {
			return Long.valueOf(number);
		}
		return Double.valueOf(number);
	}

	private void expect(char c) {
		if (text.charAt(pos) != c) {
			throw new IllegalArgumentException("expected " + c + " at " + pos);
		}
		pos++;
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		char c;
		while ((c = text.charAt(pos++)) != '"') {
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(write(e.getKey())).append(':').append(write(e.getValue()));
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (Object o : (List<Object>) value) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(write(o));
			}
			sb.append(']');
		} else if (value instanceof String) {
			sb.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(value);
		}
		return sb.toString();
	}
}
