/*
 * Wraps org.json parsing so that bad input yields null or an empty list instead of an exception,
 * and logs parse errors through Logg.
 */
package com.ld.smb.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具类
 */
public class JSONUtils {

	/**
	 * 字符串解析为JSONObject
	 * @param json
	 * @return 为null或不是JSON对象时返回 null
	 */
	public static JSONObject formatJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Logg.e("formatJson: " + e.getMessage());
			return null;
		}
	}

	/**
	 * JSONArray 转为 JSONObject 列表，不是对象的元素被跳过；null 得到空列表
	 * @param array
	 * @return
	 */
	public static List<JSONObject> toArray(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// optJSONObject returns null for elements that are not objects, so [1, {"a":2}] gives
			// a one-item list.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
}
