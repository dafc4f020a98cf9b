/*
 * A strategy for creating one kind of JSON container, either empty, from a map or by parsing text,
 * with ready-made instances for arrays, plain objects and linked objects.
 */
package com.fr.json;

import java.util.Map;

/**
 * Callers such as JSONFactory pick the container type by passing one of these constants, so their
 * creation code does not depend on the concrete class.
 */
public interface JSON<T> {
	/**
	 * json数组对象
	 */
	public static final JSON<JSONArray> ARRAY = new JSON<JSONArray>(){
		
		@Override
		public JSONArray createJSON() {
			return JSONArray.create();
		}

		@Override
		public JSONArray createJSON(Map map) {
			return JSONArray.create(map);
		}

		@Override
		public JSONArray createJSON(String string) throws JSONException {
			// This variant parses text and is the only one that may throw JSONException.
			return new JSONArray(string);
		}

	};
	
	/**
	 * json对象
	 */
	public static final JSON<JSONObject> OBJECT = new JSON<JSONObject>(){

		@Override
		public JSONObject createJSON() {
			return JSONObject.create();
		}

		@Override
		public JSONObject createJSON(Map map) {
			return JSONObject.create(map);
		}

		@Override
		public JSONObject createJSON(String string) throws JSONException {
			return new JSONObject(string);
		}

	};
	
	/**
	 * Same as OBJECT, but it produces LinkedJSONObject instances.
	 */
	public static final JSON<LinkedJSONObject> LINKED_OBJECT = new JSON<LinkedJSONObject>(){

		@Override
		public LinkedJSONObject createJSON() {
			return LinkedJSONObject.create();
		}

		@Override
		public LinkedJSONObject createJSON(Map map) {
			return LinkedJSONObject.create(map);
		}

		@Override
		public LinkedJSONObject createJSON(String string) throws JSONException {
			return new LinkedJSONObject(string);
		}

	};	
	
	/**
	 * 创建空的json数据
	 * @return 空的json数据
	 */
	public T createJSON();
	
	/**
	 * 根据key值，创建json数据
	 * @param map key值map
	 * @return json数据
	 */
	public T createJSON(Map map);
	
	/**
	 * 把字符串转换成json数据
	 * @param json 字符串
	 * @return json数据
	 * @throws JSONException 
	 */
	public T createJSON(String json) throws JSONException;
}
