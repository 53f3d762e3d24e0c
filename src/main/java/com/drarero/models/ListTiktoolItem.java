/*
 * Holds one device entry as a set of text attributes, filled either through setters or from a
 * KeyParser that looks up each value by its key. Every value is kept as the string the parser
 * returns, numeric ones such as mtu included, so callers parse them themselves. The class is
 * Serializable, so an instance can be passed or stored as a whole.
 */
package com.drarero.models;

import java.io.Serializable;

import libAPI.KeyParser;

public class ListTiktoolItem implements Serializable {
	
	protected String id;
	protected String name;
	protected String defaultName;
	protected String type;
	protected String mtu;
	protected String l2mtu;
	protected String max_l2mtu;
	protected String macAddress;
	protected String fastPath;
	/**
	 * Flags such as running, slave and disabled are stored as text, not boolean.
	 */
	protected String running;
	protected String slave;
	protected String disabled;
	protected String comment;
	
	public ListTiktoolItem(){
		
	}
	
	/**
	 * Maps hyphenated source keys to fields: "default-name" goes to defaultName, "max-l2mtu" to
	 * max_l2mtu and "mac-address" to macAddress. Whatever kp.getValue yields for an absent key is
	 * stored unchanged, with no checks.
	 */
	public ListTiktoolItem(KeyParser kp){
		id = kp.getValue("id");
		name = kp.getValue("name");
		defaultName = kp.getValue("default-name");
		type = kp.getValue("type");
		mtu = kp.getValue("mtu");
		l2mtu = kp.getValue("l2mtu");
		max_l2mtu = kp.getValue("max-l2mtu");
		macAddress = kp.getValue("mac-address");
		fastPath = kp.getValue("fast-path");
		running = kp.getValue("running");
		slave = kp.getValue("slave");
		disabled = kp.getValue("disabled");
		comment = kp.getValue("comment");
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDefaultName() {
		return defaultName;
	}
	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMtu() {
		return mtu;
	}
	public void setMtu(String mtu) {
		this.mtu = mtu;
	}
	public String getL2mtu() {
		return l2mtu;
	}
	public void setL2mtu(String l2mtu) {
		this.l2mtu = l2mtu;
	}
	public String getMax_l2mtu() {
		return max_l2mtu;
	}
	public void setMax_l2mtu(String max_l2mtu) {
		this.max_l2mtu = max_l2mtu;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getFastPath() {
		return fastPath;
	}
	public void setFastPath(String fastPath) {
		this.fastPath = fastPath;
	}
	public String getRunning() {
		return running;
	}
	public void setRunning(String running) {
		this.running = running;
	}
	public String getSlave() {
		return slave;
	}
	public void setSlave(String slave) {
		this.slave = slave;
	}
	public String getDisabled() {
		return disabled;
	}
	/**
	 * The parameter is named disable but sets the disabled field.
	 */
	public void setDisabled(String disable) {
		this.disabled = disable;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
	
	

}
