/*
 * Serializes an ArrayProvider as JSON array text by copying its elements, in index order, into a
 * JSONArray; null input raises a JSONException.
 */
package com.fr.json;

import com.fr.json.helper.ToStringHelper;
import com.fr.stable.ArrayProvider;

public class ArrayProviderToStringHelper implements ToStringHelper<ArrayProvider>{
	static final ArrayProviderToStringHelper INSTANCE = new ArrayProviderToStringHelper();

	@Override
	public String toString(ArrayProvider content) throws JSONException {
		if(content == null) {
			throw new JSONException("Null pointer");
		}
		
		JSONArray array = new JSONArray();
		for (int i = 0; i < content.length(); i++) {
			array.put(content.elementAt(i));
		}
		
		return array.toString();
	}

}
