/*
 * Parses a server response string into a code, a message and a "result" payload, held either as
 * one JSONObject or as a list of objects. When formatJson returns null, code stays -1 and the
 * other fields stay null.
 */
package com.ld.smb.bean;

import com.ld.smb.common.constant.JsonConstant;
import com.ld.smb.common.utils.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONBean implements JsonConstant {

	private int code = -1;
	private String message = null;
	private JSONObject json = null;
	private List<JSONObject> array = null;

	public JSONBean(String result) {

		JSONObject jsonResult = JSONUtils.formatJson(result);
		if (jsonResult != null) {
			// optInt gives 0 when "code" is missing, which differs from the -1 left by an unparsed
			// string.
			code = jsonResult.optInt("code");
			message = jsonResult.optString("info");
			// An object is tried first; an array "result" reaches the list only when this lookup
			// returns null.
			JSONObject jb = jsonResult.optJSONObject("result");
			if (jb != null) {
				json = jb;
			} else {
				JSONArray jArray = jsonResult.optJSONArray("result");
				if (jArray != null) {
					array = JSONUtils.toArray(jArray);
				} else {
					json = null;
					array = null;
				}
			}
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public List<JSONObject> getArray() {
		return array;
	}

	public void setArray(List<JSONObject> array) {
		this.array = array;
	}
}
