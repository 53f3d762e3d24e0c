package com.drarero.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an add chooser: its name, and the JSON file and configuration of its add screen.
 */
public class AddMenuItem implements Serializable {

	protected String name;
	protected String file;
	protected String configuration;

	public AddMenuItem(JSONObject its) {
		try {
			this.name = its.getString("name");
		} catch (JSONException e) {
		}
		try {
			this.file = its.getString("file");
		} catch (JSONException e) {
		}
		try {
			this.configuration = its.getString("configuration");
		} catch (JSONException e) {
		}
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}

	public String getConfiguration() {
		return configuration;
	}
}
