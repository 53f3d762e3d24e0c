/*
 * Holds one menu entry read from a JSON object, with optional nested ActionParameters and
 * ActionAddParameters records built from sub-objects. Keys are read one at a time, so an absent or
 * mistyped key leaves just that field at its default, null or 0. The no-argument constructor and
 * setters let callers build an entry by hand.
 */
package com.drarero.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Serializable {
	
	//These tags represents the tag params applied in the JSON Information file.
	protected String action;
	/**
	 * An int here, while ActionParameters keeps its own accesoryType as a string.
	 */
	protected int accesoryType;
	protected String name;
	protected String nameColor;
	protected int order;
	protected ActionParameters actionParameters;
	protected ActionAddParameters actionAddparameters;
	protected String actionAdd;
	
	/**
	 * Every JSONException is discarded silently except for "actionAdd", whose absence prints a
	 * stack trace. That field still ends up null.
	 */
	public MenuItem(JSONObject its){
		try {
			this.action = its.getString("action");
		} catch (JSONException e) {
		}
		try {
			this.accesoryType = its.getInt("accesoryType");
		} catch (JSONException e) {
		}
		try {
			this.name = its.getString("name");
		} catch (JSONException e) {
		}
		
		try {
			this.nameColor = its.getString("nameColor");
		} catch (JSONException e) {
		}
		
		try {
			this.order = its.getInt("order");
		} catch (JSONException e) {
		}
		try {
			// Built only when the "actionParameters" key holds an object. Otherwise the field
			// stays null, so readers of getActionParameters must handle null.
			this.actionParameters = new ActionParameters(its.getJSONObject("actionParameters"));
		} catch (JSONException e) {

		}
		try {
			// The JSON key is spelled actionAddParameters while the field uses
			// actionAddparameters.
			this.actionAddparameters = new ActionAddParameters(its.getJSONObject("actionAddParameters"));
		} catch (JSONException e) {

		}
		try {
			this.actionAdd = its.getString("actionAdd");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public MenuItem(){
		
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getAccesoryType() {
		return accesoryType;
	}
	public void setAccesoryType(int accesoryType) {
		this.accesoryType = accesoryType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNameColor() {
		return nameColor;
	}
	public void setNameColor(String nameColor) {
		this.nameColor = nameColor;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public ActionParameters getActionParameters() {
		return actionParameters;
	}
	public void setActionParameters(ActionParameters actionParameters) {
		this.actionParameters = actionParameters;
	}

	public String getActionAdd() {
		return actionAdd;
	}

	public void setActionAdd(String actionAdd) {
		this.actionAdd = actionAdd;
	}

	public ActionAddParameters getActionAddparameters() {
		return actionAddparameters;
	}

	public void setActionAddparameters(ActionAddParameters actionAddparameters) {
		this.actionAddparameters = actionAddparameters;
	}
	
	

}
