/* Stand-in for the app's server, which is not served: every JSON endpoint, computed from what the Store holds. */
package smbserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's JSON requests from the shared Store. answer locks the store, then picks a
 * handler by the path's end or by the c/m/a parameters, and returns null for any other path. Each
 * reply comes from ok (code 1 with a result) or fail (code 0 with an info value and a null
 * result). guide serves museum, artwork, comment and beacon data. member first handles login,
 * registration and password reset, which need no token; for its other actions it looks the user up
 * by access_token and replies fail(-254) when none matches. cityGame does the same for
 * competitions, except that listing and detail work without a user.
 */
class Api {

	static final int PAGE = 4;
	private final Store store;

	Api(Store store) {
		this.store = store;
	}

	static JSONObject ok(Object result) throws JSONException {
		return new JSONObject().put("code", 1).put("info", "ok").put("result", result == null ? JSONObject.NULL : result);
	}

	static JSONObject fail(Object info) throws JSONException {
		return new JSONObject().put("code", 0).put("info", info).put("result", JSONObject.NULL);
	}

	/** The reply to a request, or null for a path that is a web page. */
	JSONObject answer(String path, Map<String, String> p) throws JSONException {
		synchronized (store) {
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/handset/guide/" + last)) {
				return guide(last, p);
			}
			if (path.endsWith("/api/handset/update/version")) {
				return ok(new JSONObject().put("versionCode", store.versionCode));
			}
			if (path.endsWith("/index.php") && "api".equals(p.get("c"))) {
				if ("member".equals(p.get("m"))) {
					return member(p.get("a"), p);
				}
				if ("citygame".equals(p.get("m"))) {
					return cityGame(p.get("a"), p);
				}
			}
			return null;
		}
	}

	private static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * With PAGE 4, page 2 takes rows 4 to 7; a page past the end gives an empty list, which
	 * boutique turns into a fail reply.
	 */
	private static <T> List<T> slice(List<T> rows, int page) {
		int from = (page - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	/** Artworks as language-keyed objects {cn, en, jp}, only those that have the asked language. */
	private JSONArray keyed(List<JSONObject> arts, String lang) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject art : arts) {
			if (store.artIn(art, lang) == null) {
				continue;
			}
			JSONObject item = new JSONObject();
			for (String key : Store.LANGUAGES) {
				JSONObject in = store.artIn(art, key);
				if (in != null) {
					item.put(key, in);
				}
			}
			out.put(item);
		}
		return out;
	}

	private JSONObject guide(String action, Map<String, String> p) throws JSONException {
		String lang = Store.language(p.get("language"));
		String museumId = p.containsKey("museumId") ? p.get("museumId") : p.get("museum");
		switch (action) {
			case "init": {
				JSONArray out = new JSONArray();
				for (JSONObject museum : store.museums) {
					String id = museum.optString("museum_id");
					out.put(new JSONObject().put("museum", store.museumIn(museum, "cn")).put("macs", Store.array(store.where(store.beacons, "museum_id", id))));
				}
				return ok(out);
			}
			case "museum_detail": {
				JSONObject museum = store.museum(museumId);
				if (museum == null) {
					return fail("没有该博物馆");
				}
				JSONArray artworks = new JSONArray();
				for (JSONObject art : store.where(store.arts, "museum_id", museumId)) {
					for (String key : Store.LANGUAGES) {
						JSONObject in = store.artIn(art, key);
						if (in != null) {
							artworks.put(in);
						}
					}
				}
				return ok(store.museumIn(museum, lang).put("artworks", artworks));
			}
			case "boutique": {
				List<JSONObject> featured = new ArrayList<>();
				for (JSONObject art : store.where(store.arts, "museum_id", museumId)) {
					if (art.optBoolean("featured") && (!p.containsKey("number") || art.optString("number").equals(p.get("number")))) {
						featured.add(art);
					}
				}
				List<JSONObject> page = slice(featured, page(p));
				return page.isEmpty() ? fail("没有更多了") : ok(keyed(page, lang));
			}
			case "collection": {
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject art : store.where(store.arts, "museum_id", museumId)) {
					if (art.optString("number").equals(String.valueOf(p.get("number")).trim())) {
						found.add(art);
					}
				}
				return ok(keyed(slice(found, page(p)), lang));
			}
			case "comment": {
				List<JSONObject> list = store.where(store.where(store.comments, "museum", museumId), "collection", p.get("collection"));
				Collections.reverse(list);
				JSONArray out = new JSONArray();
				for (JSONObject comment : slice(list, page(p))) {
					JSONObject user = store.users.get(comment.optInt("user", -1));
					out.put(new JSONObject().put("content", comment.optString("content")).put("date", comment.optString("date"))
							.put("user", user == null ? JSONObject.NULL : user));
				}
				return ok(out);
			}
			case "submit_comment": {
				String content = p.get("content");
				if (content == null || content.trim().isEmpty() || content.length() > 500) {
					return fail("评论内容不能为空或超过500字");
				}
				Integer user = p.get("user") == null ? null : store.clients.get(p.get("user"));
				JSONObject comment = new JSONObject().put("museum", museumId).put("collection", p.get("collection"))
						.put("content", content).put("date", Store.now()).put("user", user == null ? JSONObject.NULL : user);
				store.comments.add(comment);
				return ok(comment);
			}
			case "location": {
				for (JSONObject beacon : store.where(store.beacons, "mac", p.get("mac"))) {
					if (beacon.has("pushstr")) {
						return ok(new JSONObject().put("pushstr", beacon.optString("pushstr")).put("pushaddr", beacon.optString("pushaddr")));
					}
				}
				return fail("没有推送");
			}
			default:
				return fail("unknown action " + action);
		}
	}

	private JSONObject withToken(JSONObject user) throws JSONException {
		return new JSONObject(user.toString()).put("access_token", store.token(user.optInt("id")));
	}

	private JSONObject member(String action, Map<String, String> p) throws JSONException {
		switch (String.valueOf(action)) {
			case "do_login": {
				JSONObject user = store.userByMobile(p.get("username"));
				if (user == null || !store.checkPassword(user.optInt("id"), String.valueOf(p.get("password")))) {
					return fail("用户名或密码错误");
				}
				if (p.get("clientid") != null && !p.get("clientid").isEmpty()) {
					store.clients.put(p.get("clientid"), user.optInt("id"));
				}
				return ok(withToken(user));
			}
			case "to_send_sms_verify_code": {
				String mobile = p.get("mobile");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return fail("手机号码格式错误");
				}
				if (store.userByMobile(mobile) != null) {
					return fail("该手机号已注册");
				}
				store.newCode(mobile);
				return ok(null);
			}
			case "do_register": {
				String mobile = p.get("mobile");
				if (mobile == null || store.userByMobile(mobile) != null) {
					return fail("该手机号已注册");
				}
				if (p.get("verify") == null || !p.get("verify").equals(store.smsCodes.get(mobile))) {
					return fail("验证码错误");
				}
				String password = String.valueOf(p.get("password"));
				if (password.length() < 6 || password.length() > 20) {
					return fail("密码长度应为6-20位");
				}
				store.smsCodes.remove(mobile);
				return ok(store.addUser(mobile, password, mobile));
			}
			case "do_find_pwd": {
				JSONObject user = store.userByMobile(p.get("mobile"));
				if (user == null) {
					return fail("该手机号未注册");
				}
				if ("1".equals(p.get("step"))) {
					store.newCode(p.get("mobile"));
					return ok(new JSONObject().put("userid", user.optInt("id")));
				}
				if (p.get("verify") == null || !p.get("verify").equals(store.smsCodes.get(p.get("mobile")))) {
					return fail("验证码错误");
				}
				if (p.get("userid") != null && !p.get("userid").equals(String.valueOf(user.optInt("id")))) {
					return fail("用户不匹配");
				}
				String password = String.valueOf(p.get("password"));
				if (password.length() < 6 || password.length() > 20) {
					return fail("密码长度应为6-20位");
				}
				store.smsCodes.remove(p.get("mobile"));
				store.setPassword(user.optInt("id"), password);
				return ok(null);
			}
			default:
				break;
		}
		JSONObject user = store.userByToken(p.get("access_token"));
		if (user == null) {
			return fail(-254);
		}
		int me = user.optInt("id");
		switch (String.valueOf(action)) {
			case "do_update_info":
				for (String key : new String[] {"nickname", "signature", "gender", "birth", "area"}) {
					if (p.containsKey(key)) {
						user.put(key, p.get(key));
					}
				}
				return ok(user);
			case "do_upload_logo": {
				byte[] bytes;
				try {
					bytes = Base64.getDecoder().decode(p.get("avatar"));
				} catch (IllegalArgumentException e) {
					return fail("头像格式错误");
				}
				String path = "/media/avatar/" + me + "_" + (store.uploads.size() + 1) + ".jpg";
				store.uploads.put(path, bytes);
				user.put("avatar", Store.BASE + path);
				return ok(new JSONObject().put("avatar", Store.BASE + path));
			}
			case "do_change_pwd":
				if (!store.checkPassword(me, String.valueOf(p.get("password")))) {
					return fail("原密码错误");
				}
				store.setPassword(me, String.valueOf(p.get("newpassword")));
				return ok(null);
			case "get_friend_list": {
				JSONArray out = new JSONArray();
				for (JSONObject other : store.users.values()) {
					// Friendship is stored one way as "me:other", so adding someone does not put
					// you in their list.
					if (store.friends.contains(me + ":" + other.optInt("id"))) {
						out.put(new JSONObject(other.toString()).put("isFriend", 1));
					}
				}
				return ok(out);
			}
			case "get_member_list": {
				String keyword = String.valueOf(p.get("keyword")).trim();
				JSONArray out = new JSONArray();
				for (JSONObject other : store.users.values()) {
					int id = other.optInt("id");
					if (id != me && (other.optString("nickname").contains(keyword) || other.optString("mobile").contains(keyword))) {
						out.put(new JSONObject(other.toString()).put("isFriend", store.friends.contains(me + ":" + id) ? 1 : 0));
					}
				}
				return ok(out);
			}
			case "add_friend":
				return store.friends.add(me + ":" + p.get("userid")) ? ok(null) : fail("已经是好友");
			case "del_friend":
				return store.friends.remove(me + ":" + p.get("userid")) ? ok(null) : fail("不是好友");
			default:
				return fail("unknown action " + action);
		}
	}

	private JSONObject cityGame(String action, Map<String, String> p) throws JSONException {
		JSONObject user = store.userByToken(p.get("access_token"));
		if ("get_competitions".equals(action)) {
			// limit is "offset,count", so "8,4" lists games 8 to 11, cut short at the end of the
			// list.
			String[] limit = p.get("limit").split(",");
			int offset = Integer.parseInt(limit[0]);
			int count = Integer.parseInt(limit[1]);
			JSONArray out = new JSONArray();
			for (int i = offset; i < Math.min(store.games.size(), offset + count); i++) {
				out.put(store.gameFor(store.games.get(i), user));
			}
			return ok(out);
		}
		JSONObject game = store.game(parse(p.get("competition_id")));
		if ("get_detail".equals(action)) {
			return game == null ? fail("没有该赛事") : ok(store.gameFor(game, user));
		}
		if (user == null) {
			return fail(-254);
		}
		int me = user.optInt("id");
		switch (String.valueOf(action)) {
			case "get_my_competitions": {
				JSONArray out = new JSONArray();
				for (JSONObject each : store.games) {
					if (store.signUps.contains(me + ":" + each.optInt("id"))) {
						out.put(store.gameFor(each, user));
					}
				}
				return ok(out);
			}
			case "do_sign_up":
				if (game == null) {
					return fail("没有该赛事");
				}
				if (store.gameFor(game, user).optInt("signUpStatus") != 1) {
					return fail(store.signUps.contains(me + ":" + game.optInt("id")) ? "已报名" : "报名已结束");
				}
				store.signUps.add(me + ":" + game.optInt("id"));
				return ok(null);
			case "get_competition_all_infos": {
				if (game == null || !store.signUps.contains(me + ":" + game.optInt("id"))) {
					return fail("未报名");
				}
				JSONArray levels = new JSONArray();
				for (JSONObject level : store.where(store.levels, "game", game.optInt("id"))) {
					JSONArray tasks = Store.array(store.where(store.tasks, "level", level.optInt("id")));
					levels.put(new JSONObject(level.toString()).put("tasks", tasks));
				}
				return ok(new JSONObject().put("levels", levels));
			}
			case "send_user_answer_single": {
				List<JSONObject> found = store.where(store.tasks, "id", parse(p.get("taskID")));
				if (game == null || found.isEmpty() || !store.signUps.contains(me + ":" + game.optInt("id"))
						|| store.where(store.where(store.levels, "id", parse(p.get("levelID"))), "game", game.optInt("id")).isEmpty()
						|| found.get(0).optInt("level") != parse(p.get("levelID"))) {
					return fail("任务不存在");
				}
				JSONObject task = found.get(0);
				JSONObject answer = new JSONObject().put("user", me).put("task", task.optInt("id")).put("date", Store.now());
				store.answers.add(answer);
				if (p.containsKey("answer")) {
					boolean right = task.optString("answer").equals(p.get("answer"));
					answer.put("answer", p.get("answer")).put("right", right).put("score", right ? task.optInt("score") : 0);
					return ok(new JSONObject().put("rightorwrong", right));
				}
				String kind = p.containsKey("picture") ? "picture" : "audio";
				try {
					byte[] bytes = Base64.getMimeDecoder().decode(String.valueOf(p.get(kind)));
					String path = "/media/answer/" + me + "_" + task.optInt("id") + (kind.equals("picture") ? ".jpg" : ".amr");
					store.uploads.put(path, bytes);
					answer.put(kind, path).put("review", "pending");
					return ok(new JSONObject().put("success", bytes.length > 0));
				} catch (IllegalArgumentException e) {
					return ok(new JSONObject().put("success", false));
				}
			}
			default:
				return fail("unknown action " + action);
		}
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(String.valueOf(number).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
