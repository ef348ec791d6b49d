/*
 * Resolves slash-separated paths such as "data/photos/photo" inside an org.json JSONObject and
 * returns the nested object, array, string or int found there. getJSONObject walks every segment
 * as a nested object. The other three methods split the path at its last slash, resolve the parent
 * through getJSONObject (or use the input itself when there is no slash), then read the final key.
 * A missing segment or key yields null, or 0 for ints, and a JSONException is printed and
 * swallowed rather than thrown.
 */
package com.alvevio.photoshare.connections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSJSONParser {

	/**
	 * 
	 * @param jsonobj JSON Object on which passing through
	 * @param startElement Object to read from, format as "path/to/parent"
	 * @return returns an JSONObject
	 */
	public static JSONObject getJSONObject(JSONObject jsonobj, String startElement) {
		// Stays null unless the loop matches the last segment, so a partial match such as "a/x"
		// with x absent returns null rather than the deepest object reached.
		JSONObject jsonObj = null;
		String[] startelement_array = startElement.split("/");
		try {
			for (int i = 0; i < startelement_array.length; i++) {
				if (jsonobj != null && jsonobj.has(startelement_array[i])) {
					// Throws JSONException if the key holds a non-object value such as a string;
					// the catch below then leaves the result null.
					jsonobj = jsonobj.getJSONObject(startelement_array[i]);
					if(i == startelement_array.length - 1) {
						jsonObj = jsonobj;
					}
				} else {
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * @param jsonobj JSON Object on which passing through
	 * @param startElement Array to read from, format as "path/to/parent/arrayName"
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject jsonobj, String startElement) {
		JSONArray jsonArray = null;
		String start_element, start_element_array;
		if(startElement.contains("/")) {
			// For "photosets/photoset" this gives parent "photosets" and key "photoset"; with no
			// slash the whole string is the key and the input object is searched directly.
			start_element = startElement.substring(0, startElement.lastIndexOf("/"));
		} else {
			start_element = "";
		}
		// lastIndexOf returns -1 when there is no slash, so adding 1 starts at index 0 and keeps
		// the full string.
		start_element_array = startElement.substring(startElement.lastIndexOf("/") + 1);
		try {
			JSONObject object = null;
			if(start_element.equals("")) {
				object = jsonobj;
			} else {
				object = getJSONObject(jsonobj, start_element);
			}
			if (object != null && object.has(start_element_array)) {
				jsonArray = object.getJSONArray(start_element_array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * 
	 * @param jsonobj JSON Object on which passing through
	 * @param startElement  Variable to read from, format as "path/to/parent/string"
	 * @return
	 */
	public static String getJSONString(JSONObject jsonobj, String startElement) {
		String jsonstring = null;
		String start_Element, string_name;
		if(startElement.contains("/")) {
			start_Element = startElement.substring(0, startElement.lastIndexOf("/"));
		} else {
			start_Element = "";
		}
		string_name = startElement.substring(startElement.lastIndexOf("/") + 1);
		try {
			JSONObject object = null;
			if(start_Element.equals("")) {
				object = jsonobj;
			} else {
				object = getJSONObject(jsonobj, start_Element);
			}
			if (object != null && object.has(string_name)) {
				jsonstring = object.getString(string_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonstring;
	}

	public static Integer getJSONInt(JSONObject obj, String startElement) {
		// Starts at 0, so an absent path or key returns 0 and callers cannot tell it from a stored
		// zero.
		Integer value = 0;
		String start_Element, string_name;
		if(startElement.contains("/")) {
			start_Element = startElement.substring(0, startElement.lastIndexOf("/"));
		} else {
			start_Element = "";
		}
		string_name = startElement.substring(startElement.lastIndexOf("/") + 1);
		try {
			JSONObject object = null;
			if(start_Element.equals("")) {
				object = obj;
			} else {
				object = getJSONObject(obj, start_Element);
			}
			if (object != null && object.has(string_name)) {
				// getInt throws JSONException for a value it cannot read as a number; the catch
				// leaves the result at 0.
				value = object.getInt(string_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
