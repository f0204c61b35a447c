// A request to the backend replacement: query, form and multipart parameters in one map, file parts apart.
package server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
	public static class Upload {
		public String filename;
		public byte[] data;
	}

	public final Store store;
	public final String method, path;
	public final Map<String, String> params = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();

	public Req(Store store, String method, String path, String query, String contentType, InputStream body) throws Exception {
		this.store = store;
		this.method = method;
		this.path = path;
		form(query);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.transferTo(out);
		byte[] b = out.toByteArray();
		String ct = contentType == null ? "" : contentType;
		if (ct.startsWith("multipart/form-data")) multipart(b, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		else if (b.length > 0) form(new String(b, StandardCharsets.UTF_8));
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private void multipart(byte[] b, String boundary) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, d, 0);
		while (pos >= 0) {
			int start = pos + d.length + 2;
			int next = indexOf(b, d, start);
			int hend = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || hend < 0 || hend > next) return;
			String head = new String(b, start, hend - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, hend + 4, next - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) {
				Upload u = new Upload();
				u.filename = filename;
				u.data = content;
				files.put(name, u);
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	public String param(String key) {
		return params.get(key);
	}

	public String param(String key, String def) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String key, int def) {
		try {
			return Integer.parseInt(param(key, "" + def).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Upload file(String key) {
		return files.get(key);
	}

	/** The user whose salted token the request carries in "token", or null. */
	public Store.Row user() {
		return store.userByToken(param("token"));
	}

	/** The slice of a list that the "page" (from 1) and "count" parameters ask for. */
	public <T> List<T> page(List<T> all, int defCount) {
		int count = Math.max(1, intParam("count", defCount));
		int from = Math.min(all.size(), (Math.max(1, intParam("page", 1)) - 1) * count);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
	}

	public Map<String, Object> ok(Object data) {
		return reply(200, "成功", data);
	}

	public Map<String, Object> ok(String message, Object data) {
		return reply(200, message, data);
	}

	public Map<String, Object> fail(int code, String message) {
		return reply(code, message, null);
	}

	public static Map<String, Object> reply(int code, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("message", message);
		m.put("data", data);
		return m;
	}
}
