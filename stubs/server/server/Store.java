// The backend's in-memory data: named tables of rows (string values), seeded from seed.json, plus SMS codes and uploads.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {
	public static final String UPLOADS = "http://www.app-server.example/uploads/";
	/** The salts the app's files append to the user token before hashing it. */
	public static final List<String> SALTS = Arrays.asList("TOKEN_SALT_PLACEHOLDER", "YOUR_TOKEN_SALT",
			"TOKEN_SALT", "<TOKEN_SALT>", "SALT_PLACEHOLDER", "PRIVATE_KEY_PLACEHOLDER");

	public static class Row extends LinkedHashMap<String, Object> {
		public String s(String key) {
			Object v = get(key);
			return v == null ? "" : String.valueOf(v);
		}

		public int i(String key) {
			try {
				return (int) Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public Row set(String key, Object value) {
			put(key, String.valueOf(value));
			return this;
		}

		public Row add(String key, int n) {
			return set(key, i(key) + n);
		}

		/** The given fields as strings, for an answer. */
		public Map<String, Object> pick(String... keys) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : keys) m.put(k, s(k));
			return m;
		}

		public static Row of(Object... kv) {
			Row r = new Row();
			for (int i = 0; i < kv.length; i += 2) r.set((String) kv[i], kv[i + 1]);
			return r;
		}
	}

	public final Map<String, List<Row>> tables = new HashMap<>();
	/** phone -> the last SMS code sent to it. */
	public final Map<String, String> sms = new HashMap<>();
	/** file name -> bytes, served under UPLOADS. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();

	public Store() {
		// seed.json, then each area's seed-<area>.json beside it, their tables merged
		try {
			File dir = new File(Store.class.getResource("/seed.json").toURI()).getParentFile();
			String[] names = dir.list((d, n) -> n.matches("seed(-\\w+)?\\.json"));
			Arrays.sort(names);
			for (String name : names)
				try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
					Map<String, List<Row>> seed = new Gson().fromJson(r, new TypeToken<Map<String, List<Row>>>() {}.getType());
					seed.forEach((table, rows) -> t(table).addAll(rows));
				}
		} catch (Exception e) {
			throw new IllegalStateException("seed", e);
		}
		for (List<Row> rows : tables.values())
			for (Row row : rows)
				for (Object v : row.values())
					if (v instanceof String url && url.startsWith(UPLOADS)) {
						String name = url.substring(UPLOADS.length());
						uploads.put(name, name.endsWith(".png") ? picture(name) : new byte[0]);
					}
	}

	/** A plain coloured picture standing for a seed image. */
	private static byte[] picture(String name) {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public Row get(String table, String id) {
		return first(table, "id", id);
	}

	public Row first(String table, String key, String value) {
		for (Row r : t(table)) if (r.s(key).equals(value)) return r;
		return null;
	}

	public List<Row> where(String table, String key, String value) {
		List<Row> out = new ArrayList<>();
		for (Row r : t(table)) if (r.s(key).equals(value)) out.add(r);
		return out;
	}

	/** Adds a row, giving it the next id and a created_at (unix seconds) when it has none. */
	public Row insert(String table, Row r) {
		int max = 0;
		for (Row x : t(table)) max = Math.max(max, x.i("id"));
		if (!r.containsKey("id")) r.set("id", max + 1);
		if (!r.containsKey("created_at")) r.set("created_at", now());
		t(table).add(r);
		return r;
	}

	/** The user whose issued token, with any of the app's salts, hashes to the sent token. */
	public Row userByToken(String sent) {
		if (sent == null) return null;
		for (Row u : t("users"))
			for (String salt : SALTS)
				if (md5(u.s("token") + salt).equalsIgnoreCase(sent)) return u;
		return null;
	}

	public Row userByName(String name) {
		return first("users", "name", name);
	}

	/** A new account; pass is the MD5 of the password, as the app sends it. */
	public Row newUser(String name, String pass, String city) {
		return insert("users", Row.of("name", name, "pass", pass, "token", UUID.randomUUID().toString().replace("-", ""),
				"nichen", "", "sex", "2", "born", "", "city", city, "logo", "", "qianm", "", "email", "", "tel", name,
				"qq", "", "vip", "0", "zanhits", "0", "wealth", "0", "heat", "0", "match", "0"));
	}

	/** Makes and keeps an SMS code for the phone, and prints it as the SMS gateway would deliver it. */
	public String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("[sms] " + phone + " " + code);
		return code;
	}

	/** Stores an uploaded file and gives the URL it is served at. */
	public String upload(String filename, byte[] data) {
		String name = (uploads.size() + 1) + "_" + filename.replaceAll("[^\\w.]", "_");
		uploads.put(name, data);
		return UPLOADS + name;
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
