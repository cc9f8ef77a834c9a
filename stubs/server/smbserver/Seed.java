/* Stand-in for the app's server, which is not served: the data it is seeded with at start. */
package smbserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Seed {

	static final String MUSEUM = "MU0002";
	static final String[] ART_IDS = {"A00020000091", "A00020000323", "A00020000483", "A00020000490", "A00020000501", "A00020000502"};

	static void into(Store store) throws JSONException {
		users(store);
		museums(store);
		arts(store);
		beacons(store);
		games(store);
	}

	private static void users(Store store) throws JSONException {
		JSONObject guide = store.putUser(22282, "13800000000", "123456", "导览员");
		guide.put("gender", "男").put("birth", "1980-1-1").put("area", "上海市 - 上海市 - 黄浦区").put("signature", "书画同源");
		store.putUser(22283, "13900000000", "123456", "小李");
		store.putUser(22284, "13700000000", "123456", "王老师");
		store.friends.add("22282:22283");
		JSONObject comment = new JSONObject().put("museum", MUSEUM).put("collection", ART_IDS[0])
				.put("content", "笔力雄健，值得细看。").put("date", "2015-06-01 12:00:00").put("user", 22283);
		store.comments.add(comment);
	}

	private static JSONObject text(String name, String address, String close, String introduction, String notice) throws JSONException {
		return new JSONObject().put("name", name).put("address", address).put("close", close)
				.put("introduction", introduction).put("notice", notice);
	}

	private static JSONArray pictures(String tarId, int count) throws JSONException {
		JSONArray pictures = new JSONArray();
		for (int i = 1; i <= count; i++) {
			pictures.put(new JSONObject().put("url", "/media/pic/" + tarId + "_" + i + ".jpg").put("tar_id", tarId)
					.put("explanation", tarId + " " + i));
		}
		return pictures;
	}

	private static void museums(Store store) throws JSONException {
		JSONObject texts = new JSONObject()
				.put("cn", text("示例美术馆", "上海市嘉定区博乐路70号", "每周一闭馆", "以书画篆刻收藏为主的美术馆。", "请勿使用闪光灯拍照。"))
				.put("en", text("Sample Art Museum", "70 Bole Road, Jiading, Shanghai", "Closed on Mondays", "A museum of calligraphy, painting and seals.", "No flash photography."))
				.put("jp", text("サンプル美術館", "上海市嘉定区博楽路70号", "毎週月曜休館", "書画と篆刻の美術館です。", "フラッシュ撮影禁止。"));
		store.museums.add(new JSONObject().put("museum_id", MUSEUM).put("startTime", "09:00").put("endTime", "17:00")
				.put("longitude", "121.2654").put("latitude", "31.3752").put("customerPhone", "021-00000001")
				.put("appointment", "021-00000002").put("sosphone1", "021-00000110").put("sosphone2", "021-00000120")
				.put("sosphone3", "").put("pictures", pictures(MUSEUM, 2)).put("texts", texts));
		JSONObject other = new JSONObject()
				.put("cn", text("城市博物馆", "上海市人民大道201号", "", "城市历史陈列。", ""))
				.put("en", text("City Museum", "201 People's Avenue, Shanghai", "", "The city's history.", ""))
				.put("jp", text("都市博物館", "上海市人民大道201号", "", "都市の歴史。", ""));
		store.museums.add(new JSONObject().put("museum_id", "MU0001").put("startTime", "09:00").put("endTime", "16:30")
				.put("longitude", "121.4737").put("latitude", "31.2304").put("customerPhone", "021-00000003")
				.put("appointment", "").put("sosphone1", "").put("sosphone2", "").put("sosphone3", "")
				.put("pictures", pictures("MU0001", 1)).put("texts", other));
	}

	private static JSONObject art(String name, String author, String introduction) throws JSONException {
		return new JSONObject().put("name", name).put("author", author).put("size", "68×136cm").put("material", "纸本")
				.put("decade", "1988").put("introduction", introduction);
	}

	private static void arts(Store store) throws JSONException {
		String[][] names = {
				{"山水图", "Landscape", "山水図"}, {"篆书对联", "Seal-script couplet", "篆書対聯"}, {"百印图", "Hundred seals", "百印図"},
				{"竹石图", "Bamboo and rock", "竹石図"}, {"行书手卷", "Running-script scroll", "行書巻"}, {"花鸟册页", "Birds and flowers", "花鳥冊"}};
		for (int i = 0; i < ART_IDS.length; i++) {
			String id = ART_IDS[i];
			JSONObject texts = new JSONObject()
					.put("cn", art(names[i][0], "韩天衡", "<p>" + names[i][0] + "，作者代表作之一。</p>"))
					.put("en", art(names[i][1], "Han Tianheng", "<p>" + names[i][1] + ", one of the artist's major works.</p>"))
					.put("jp", art(names[i][2], "韓天衡", "<p>" + names[i][2] + "、作者の代表作。</p>"));
			store.arts.add(new JSONObject().put("art_id", id).put("museum_id", MUSEUM).put("number", String.valueOf(101 + i))
					.put("featured", i < 5).put("audio", i == 5 ? "" : "/media/audio/" + id + ".mp3")
					.put("video", i == 5 ? "" : "/media/video/" + id + ".mp4").put("pictures", pictures(id, 1)).put("texts", texts));
		}
	}

	private static void beacon(Store store, String mac, String name, int type, String area, String arts) throws JSONException {
		store.beacons.add(new JSONObject().put("museum_id", MUSEUM).put("mac", mac).put("name", name).put("type", type)
				.put("area", area).put("arts", arts).put("languages", "4301Л4302Л4303").put("coefficient", 0)
				.put("uuid", "FDA50693-A4E2-4FB1-AFCF-C6EB07647825"));
	}

	private static void beacons(Store store) throws JSONException {
		beacon(store, "B4:99:4C:70:C5:01", "A1", 3, "二楼东厅", "");
		beacon(store, "B4:99:4C:70:C5:02", "A2", 3, "二楼西厅", "");
		beacon(store, "B4:99:4C:70:C5:11", "1", 1, "二楼东厅", ART_IDS[0] + "Л" + ART_IDS[1]);
		beacon(store, "B4:99:4C:70:C5:12", "2", 1, "二楼东厅", ART_IDS[2]);
		beacon(store, "B4:99:4C:70:C5:13", "3", 1, "二楼西厅", ART_IDS[3] + "Л" + ART_IDS[4]);
		// door beacons: facing the hall (compass -70..70) the app shows the other door's artworks ("22" → :0D, "21" → :66)
		beacon(store, "B4:99:4C:70:C5:0D", "21", 1, "二楼东厅", ART_IDS[5]);
		beacon(store, "B4:99:4C:70:C5:66", "22", 1, "二楼东厅", ART_IDS[4]);
		beacon(store, "B4:99:4C:70:C5:21", "P1", 2, "二楼东厅", "");
		store.beacons.get(store.beacons.size() - 1).put("pushstr", "欢迎来到二楼东厅，韩天衡先生的山水作品在此展出。")
				.put("pushaddr", "B4:99:4C:70:C5:11");
		beacon(store, "ac:cf:23:6f:da:bf", "W1", 1, "", ART_IDS[0] + "Л" + ART_IDS[2]);
		beacon(store, "ac:cf:23:6f:dc:15", "W2", 1, "", ART_IDS[3]);
		beacon(store, "ac:cf:23:6f:c8:39", "W3", 1, "", ART_IDS[5]);
	}

	private static JSONObject game(Store store, int id, String title, long signStart, long signEnd, long gameStart, long gameEnd) throws JSONException {
		long now = System.currentTimeMillis();
		JSONObject game = new JSONObject().put("id", id).put("title", title).put("subTitle", "文化寻宝 · 城市定向")
				.put("picture", Store.BASE + "/media/game/" + id + ".jpg").put("content", "<p>" + title + "：按线索寻找展品，解锁任务并答题。</p>")
				.put("city", "上海").put("address", "上海市嘉定区博乐路70号").put("longitude", "121.2654").put("latitude", "31.3752")
				.put("customerPhone", "021-00000009")
				.put("signStartAt", now + signStart * Store.DAY).put("signEndAt", now + signEnd * Store.DAY)
				.put("gameStartAt", now + gameStart * Store.DAY).put("gameEndAt", now + gameEnd * Store.DAY)
				.put("signStart", Store.date(now + signStart * Store.DAY)).put("signEnd", Store.date(now + signEnd * Store.DAY))
				.put("gameStart", Store.date(now + gameStart * Store.DAY)).put("gameEnd", Store.date(now + gameEnd * Store.DAY));
		store.games.add(game);
		return game;
	}

	private static JSONObject task(int id, String mac, String title, int problemType, int answerType, String answer, int score) throws JSONException {
		return new JSONObject().put("id", id).put("mac", mac).put("title", title).put("introduction", title + "：在展厅中寻找线索。")
				.put("problemType", problemType).put("character", problemType == 1 ? "韩天衡先生最擅长的艺术门类是什么？（两个字）" : "")
				.put("picture", problemType == 2 ? Store.BASE + "/media/task/" + id + ".jpg" : "")
				.put("audio", problemType == 3 ? Store.BASE + "/media/task/" + id + ".mp3" : "").put("video", "")
				.put("html", problemType == 5 ? "<p>请阅读展板后回答：书法的“书”指什么？</p>" : "")
				.put("answerType", answerType).put("answer", answer).put("keyword", "找到" + title + "附近的信标")
				.put("remark", "").put("score", score);
	}

	private static void games(Store store) throws JSONException {
		game(store, 1, "走进韩美·城市寻宝", -20, -10, -1, 30);
		game(store, 2, "书法之旅", -1, 10, 20, 40);
		game(store, 3, "印章寻踪", -60, -50, -40, -30);
		game(store, 4, "秋季写生赛", 10, 20, 30, 40);
		store.signUps.add("22282:1");
		store.signUps.add("22282:3");
		store.levels.add(new JSONObject().put("id", 11).put("game", 1).put("title", "第一关").put("sequence", 1).put("remark", "在二楼东厅寻找韩天衡先生的作品。"));
		store.levels.add(new JSONObject().put("id", 12).put("game", 1).put("title", "第二关").put("sequence", 2).put("remark", "在二楼西厅完成书法问答。"));
		store.levels.add(new JSONObject().put("id", 31).put("game", 3).put("title", "第一关").put("sequence", 1).put("remark", "印章之谜。"));
		store.tasks.add(task(101, "", "篆刻之问", 1, 1, "篆刻", 2).put("level", 11));
		store.tasks.add(task(102, "B4:99:4C:70:C5:31", "寻找山水图", 2, 2, "", 3).put("level", 11));
		store.tasks.add(task(103, "B4:99:4C:70:C5:32", "聆听讲解", 3, 3, "", 3).put("level", 11));
		store.tasks.add(task(104, "", "书法问答", 5, 1, "书写", 4).put("level", 12));
		store.tasks.add(task(301, "", "印章之谜", 1, 1, "印章", 2).put("level", 31));
	}
}
