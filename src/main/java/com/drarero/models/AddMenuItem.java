package com.drarero.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an add chooser: its name, and the JSON file and configuration of its add screen.
 */
public class AddMenuItem extends ActionAddParameters {

	protected String name;

	public AddMenuItem(JSONObject its) {
		super(its);
		try {
			this.name = its.getString("name");
		} catch (JSONException e) {
		}
	}

	public String getName() {
		return name;
	}
}
