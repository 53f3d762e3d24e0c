/*
 * Builds a settings record from one JSON object, copying each known key into its field and
 * skipping keys that are absent or of the wrong type. A nested "actionParameters" object is parsed
 * by calling the same constructor again, so records can chain to any depth the JSON has. Entries
 * of the "sectionFilters" array become Filter objects in sectionFilter. The no-argument
 * constructor and the setters let callers build or change a record by hand.
 */
package com.drarero.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionParameters implements Serializable {
	
	//These tags represents the tag params applied in the JSON Information file.
	protected String file;
	/**
	 * Stays 0 when "order" is absent or not readable as an int.
	 */
	protected int order;
	protected String cellStyle;
	protected String name;
	protected String accesoryType;
	protected String sectionColumn;
	protected String textLabel;
	protected String commentLabel;
	protected String command;
	protected String alert;
	protected String action;
	protected String configuration;
	protected String url;
	protected String booleanColumn;
	protected String detailTextLabel;
	protected ActionParameters actionParameters;
	protected String cellView;
	protected ArrayList<Filter> sectionFilter;
	
	/**
	 * Each key is read in its own try block, so a missing or mistyped key leaves only that field
	 * at its default (null, or 0 for order) and the rest still load. The JSONException is
	 * discarded without logging.
	 */
	public ActionParameters(JSONObject its){
		sectionFilter = new ArrayList<Filter>();
		try {
			this.file = its.getString("file");
		} catch (JSONException e) {
		}
		try {
			this.order = its.getInt("order");
		} catch (JSONException e) {
		}
		try {
			this.cellStyle = its.getString("cellStyle");
		} catch (JSONException e) {
		}
		try {
			this.name = its.getString("name");
		} catch (JSONException e) {
		}
		try {
			this.accesoryType = its.getString("accesoryType");
		} catch (JSONException e) {
		}
		try {
			this.sectionColumn = its.getString("sectionColumn");
		} catch (JSONException e) {
		}
		try {
			this.textLabel = its.getString("textLabel");
		} catch (JSONException e) {
		}
		try {
			this.commentLabel = its.getString("commentLabel");
		} catch (JSONException e) {
		}
		try {
			this.command = its.getString("command");
		} catch (JSONException e) {
		}
		try {
			this.alert = its.getString("alert");
		} catch (JSONException e) {
		}
		try {
			this.action = its.getString("action");
		} catch (JSONException e) {
		}
		try {
			this.configuration = its.getString("configuration");
		} catch (JSONException e) {
		}
		try {
			this.url = its.getString("url");
		} catch (JSONException e) {
		}
		try {
			this.booleanColumn = its.getString("booleanColumn");
		} catch (JSONException e) {
		}
		try {
			this.detailTextLabel = its.getString("detailTextLabel");
		} catch (JSONException e) {
		}
		
		try {
			// Recursive: the nested object goes through this constructor, so its own
			// "actionParameters" key is handled the same way. When the key is absent the field
			// stays null.
			this.actionParameters = new ActionParameters(its.getJSONObject("actionParameters"));
		} catch (JSONException e) {
		}
		try {
			this.cellView = its.getString("cellView");
		} catch (JSONException e) {
		}
		
		// Starts as an empty array so the loop below runs zero times when "sectionFilters" is
		// missing.
		JSONArray jsafilter = new JSONArray();
		
		try {
			jsafilter = its.getJSONArray("sectionFilters");
		} catch (JSONException e1) {
		}
		
		// The JSON key is plural while the field is sectionFilter. An element that getString
		// rejects is printed and skipped while later elements still load, so the list may be
		// shorter than the array.
		for (int i = 0; i < jsafilter.length(); i++) {
			try {
				final String str = jsafilter.getString(i);
				final Filter filtro = new Filter(str);
				this.sectionFilter.add(filtro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	
		
		
		
		
	}
	
	/**
	 * Leaves every field at its default, including sectionFilter. That list stays null here, while
	 * the JSON constructor always sets it to a list.
	 */
	public ActionParameters(){
		
	}
	
	public String getCellView() {
		return cellView;
	}
	public void setCellView(String cellView) {
		this.cellView = cellView;
	}
	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getCellStyle() {
		return cellStyle;
	}
	public void setCellStyle(String cellStyle) {
		this.cellStyle = cellStyle;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAccesoryType() {
		return accesoryType;
	}
	public void setAccesoryType(String accesoryType) {
		this.accesoryType = accesoryType;
	}
	public String getSectionColumn() {
		return sectionColumn;
	}
	public void setSectionColumn(String sectionColumn) {
		this.sectionColumn = sectionColumn;
	}
	public String getTextLabel() {
		return textLabel;
	}
	/**
	 * Writes the same field as setTextLabel below, so the two setters are interchangeable.
	 */
	public void setTextLablel(String textLablel) {
		this.textLabel = textLablel;
	}
	public String getCommentLabel() {
		return commentLabel;
	}
	public void setCommentLabel(String commentLabel) {
		this.commentLabel = commentLabel;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getConfiguration() {
		return configuration;
	}
	public void setConfiguration(String configuraion) {
		this.configuration = configuraion;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public ActionParameters getActionParameters() {
		return actionParameters;
	}
	public void setActionParameters(ActionParameters actionParameters) {
		this.actionParameters = actionParameters;
	}

	public String getBooleanColumn() {
		return booleanColumn;
	}

	public void setBooleanColumn(String booleanColumn) {
		this.booleanColumn = booleanColumn;
	}

	public void setTextLabel(String textLabel) {
		this.textLabel = textLabel;
	}

	public String getDetailTextLabel() {
		return detailTextLabel;
	}

	public void setDetailTextLabel(String detailTextLabel) {
		this.detailTextLabel = detailTextLabel;
	}

	/**
	 * Returns the list object held by this record, so changes made through it change this record.
	 */
	public ArrayList<Filter> getSectionFilter() {
		return sectionFilter;
	}

	public void setSectionFilter(ArrayList<Filter> sectionFilter) {
		this.sectionFilter = sectionFilter;
	}
	
	

}
