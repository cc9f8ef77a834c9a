/* Stand-in for the app's server, which is not served: the data it keeps in memory, seeded at start. */
package smbserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	public static final String BASE = "http://media.example/pictures";
	public static final String[] LANGUAGES = {"cn", "en", "jp"};
	static final long DAY = 24L * 3600 * 1000;

	public double versionCode = 1.0;
	public final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
	final Map<Integer, String> passwords = new ConcurrentHashMap<>();
	final Map<String, Integer> tokens = new ConcurrentHashMap<>();
	final Map<String, Integer> clients = new ConcurrentHashMap<>();
	/** mobile -> the last code sent to it. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	public final Set<String> friends = ConcurrentHashMap.newKeySet();
	public final List<JSONObject> museums = new ArrayList<>();
	public final List<JSONObject> arts = new ArrayList<>();
	public final List<JSONObject> beacons = new ArrayList<>();
	public final List<JSONObject> comments = new ArrayList<>();
	public final List<JSONObject> games = new ArrayList<>();
	public final List<JSONObject> levels = new ArrayList<>();
	public final List<JSONObject> tasks = new ArrayList<>();
	public final Set<String> signUps = new HashSet<>();
	public final List<JSONObject> answers = new ArrayList<>();
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 22290;

	Store() throws JSONException {
		Seed.into(this);
	}

	static String language(String code) {
		switch (code == null ? "" : code) {
			case "4302": return "en";
			case "4303": return "jp";
			default: return "cn";
		}
	}

	static String hash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("smb:" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized JSONObject addUser(String mobile, String password, String nickname) throws JSONException {
		int id = nextUserId++;
		return putUser(id, mobile, password, nickname);
	}

	JSONObject putUser(int id, String mobile, String password, String nickname) throws JSONException {
		JSONObject user = new JSONObject().put("id", id).put("mobile", mobile)
				.put("nickname", nickname).put("avatar", BASE + "/media/avatar/default.jpg").put("signature", "")
				.put("gender", "").put("birth", "").put("area", "");
		users.put(id, user);
		passwords.put(id, hash(password));
		return user;
	}

	public JSONObject userByMobile(String mobile) {
		for (JSONObject user : users.values()) {
			if (user.optString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	boolean checkPassword(int id, String password) {
		return hash(password).equals(passwords.get(id));
	}

	void setPassword(int id, String password) {
		passwords.put(id, hash(password));
	}

	/** The user's token, issued at the first login and reused after. */
	synchronized String token(int id) {
		for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
			if (entry.getValue() == id) {
				return entry.getKey();
			}
		}
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, id);
		return token;
	}

	public JSONObject userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	void newCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[stub-server] SMS to " + mobile + ": " + code);
	}

	JSONObject museum(String id) {
		for (JSONObject museum : museums) {
			if (museum.optString("museum_id").equals(id)) {
				return museum;
			}
		}
		return null;
	}

	/** A museum as MuseumBean in one language (its texts under that language's key). */
	JSONObject museumIn(JSONObject museum, String lang) throws JSONException {
		JSONObject out = new JSONObject(museum.toString());
		JSONObject texts = (JSONObject) out.remove("texts");
		JSONObject text = texts.optJSONObject(lang);
		for (Iterator<String> keys = text.keys(); keys.hasNext();) {
			String key = keys.next();
			out.put(key, text.get(key));
		}
		return out;
	}

	/** An artwork as ArtBean in one language, or null when it has no text in that language. */
	JSONObject artIn(JSONObject art, String lang) throws JSONException {
		JSONObject text = art.getJSONObject("texts").optJSONObject(lang);
		if (text == null) {
			return null;
		}
		JSONObject out = new JSONObject(art.toString());
		out.remove("texts");
		out.remove("featured");
		for (Iterator<String> keys = text.keys(); keys.hasNext();) {
			String key = keys.next();
			out.put(key, text.get(key));
		}
		return out.put("language", lang.equals("en") ? 4302 : lang.equals("jp") ? 4303 : 4301);
	}

	JSONObject game(int id) {
		for (JSONObject game : games) {
			if (game.optInt("id") == id) {
				return game;
			}
		}
		return null;
	}

	/** A competition as GameBean: status and signUpStatus derived from its dates, now, and the user's sign-up. */
	JSONObject gameFor(JSONObject game, JSONObject user) throws JSONException {
		long now = System.currentTimeMillis();
		boolean signed = user != null && signUps.contains(user.optInt("id") + ":" + game.optInt("id"));
		int status;
		int signUpStatus;
		if (now < game.optLong("signStartAt")) {
			status = 4;
			signUpStatus = 0;
		} else if (now <= game.optLong("signEndAt")) {
			status = 2;
			signUpStatus = signed ? 2 : 1;
		} else if (now < game.optLong("gameStartAt")) {
			status = 5;
			signUpStatus = signed ? 2 : 3;
		} else if (now <= game.optLong("gameEndAt")) {
			status = 1;
			signUpStatus = signed ? 4 : 5;
		} else {
			status = 3;
			signUpStatus = 6;
		}
		JSONObject out = new JSONObject(game.toString());
		for (String key : new String[] {"signStartAt", "signEndAt", "gameStartAt", "gameEndAt"}) {
			out.remove(key);
		}
		return out.put("status", status).put("signUpStatus", signUpStatus);
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	List<JSONObject> where(List<JSONObject> rows, String key, Object value) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (rows) {
			for (JSONObject row : rows) {
				if (String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
					out.add(row);
				}
			}
		}
		return out;
	}

	/** An uploaded file or a generated one for the media paths the data names. */
	byte[] media(String path) {
		byte[] upload = uploads.get(path);
		return upload != null ? upload : Media.generate(path);
	}

	static JSONArray array(List<JSONObject> rows) {
		return new JSONArray(rows);
	}
}
