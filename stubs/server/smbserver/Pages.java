/* Stand-in for the app's server, which is not served: the web pages the app opens, as plain HTML. */
package smbserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Pages {

	static String page(String path, Map<String, String> p, Store store) throws JSONException {
		String title;
		StringBuilder body = new StringBuilder();
		if ("show_search".equals(p.get("a"))) {
			String author = String.valueOf(p.get("title"));
			title = "大数据探索：" + author;
			for (JSONObject art : store.arts) {
				JSONObject in = store.artIn(art, "cn");
				if (in.optString("author").equals(author)) {
					body.append("<li>").append(in.optString("name")).append("（").append(in.optString("decade")).append("）</li>");
				}
			}
			body.insert(0, "<ul>").append("</ul>");
		} else if (path.endsWith("/bbs")) {
			title = "晒墨宝论坛";
			for (JSONObject comment : store.comments) {
				body.append("<p>").append(comment.optString("content")).append("</p>");
			}
		} else if (path.endsWith("/handset/questionnair/init")) {
			title = "问卷调查";
			body.append("<form><p>您对本次导览满意吗？</p><input type=\"radio\" name=\"q1\">满意<input type=\"radio\" name=\"q1\">一般</form>");
		} else if (path.endsWith("/handset/feedback/init")) {
			title = "意见反馈";
			body.append("<form><textarea name=\"content\"></textarea></form>");
		} else {
			title = "博览";
			for (JSONObject museum : store.museums) {
				body.append("<p>").append(store.museumIn(museum, "cn").optString("name")).append("</p>");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}
}
