/*
 * Static entry points that hand creation to a JSON strategy, using JSON.OBJECT when the strategy
 * is null.
 */
package com.fr.json;

import java.util.Collection;
import java.util.Map;

public class JSONFactory {
	public static <T> T createJSON(JSON<T> json) {
		return (T) (json == null ? JSON.OBJECT : json).createJSON();
	}
	
	public static <T> T createJSON(JSON<T> json, Map map) {
		return (T) (json == null ? JSON.OBJECT : json).createJSON(map);
	}
	
	/**
	 * 根据集合获取json数据
	 * @param items 集合
	 * @return json数据
	 */
	public static JSONArray createJSON(Collection items) {
		// A collection always becomes a JSONArray, with no strategy involved.
		return JSONArray.create(items);
	}
	
	public static <T> T createJSON(JSON<T> json, String string) throws JSONException {
		return (T) (json == null ? JSON.OBJECT : json).createJSON(string);
	}
}
