package com.drarero.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The add screen of a list: the JSON file and the configuration in it. A missing key leaves its
 * field null.
 */
public class ActionAddParameters implements Serializable {

	protected String file;
	protected String configuration;

	public ActionAddParameters(JSONObject its) {
		try {
			this.file = its.getString("file");
		} catch (JSONException e) {
		}
		try {
			this.configuration = its.getString("configuration");
		} catch (JSONException e) {
		}
	}

	public String getFile() {
		return file;
	}

	public String getConfiguration() {
		return configuration;
	}
}
