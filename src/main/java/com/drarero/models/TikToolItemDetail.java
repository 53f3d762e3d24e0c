/*
 * Pairs a row's KeyParser data and JSON settings with two ints used to pick how the row is shown.
 * The constructor stores its first argument as section and derives type from it, keeping it for
 * headers or taking the object's "accesoryType" otherwise.
 */
package com.drarero.models;

import libAPI.KeyParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TikToolItemDetail {
	public static final int TYPE1=0;
	public static final int TYPE2=2;
	public static final int TYPE3=1;
	public static final int HEADER=3;
	public static final int ITEM=5;
	
	public final int type;
	public final int section;
	protected KeyParser kp;
	protected KeyParser extrakp;
	protected JSONObject object;
	
	public TikToolItemDetail(int type, KeyParser kp, JSONObject obj, KeyParser extrakp){

		this.section = type;
		// Any value other than HEADER, ITEM included, takes its type from obj and falls back to 0
		// if the key is missing. In those cases obj must be non-null or a NullPointerException
		// escapes.
		switch(type){
		
		case HEADER:
			this.type=type;
			break;
		case ITEM:
			int type1= 0;
			try {
				type1 = obj.getInt("accesoryType");
								
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.type= type1;
			break;
			
			
			default:
				int type2 = 0;
				try {
					type2 = obj.getInt("accesoryType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.type= type2;
				break;
			
	
			
		
		}
		this.kp = kp;
		this.object = obj;
		this.extrakp = extrakp;
	
	}
	
	
	
	public KeyParser getExtrakp() {
		return extrakp;
	}



	public void setExtrakp(KeyParser extrakp) {
		this.extrakp = extrakp;
	}



	public KeyParser getKp() {
		return kp;
	}
	public void setKp(KeyParser kp) {
		this.kp = kp;
	}
	public JSONObject getObject() {
		return object;
	}
	public void setObject(JSONObject object) {
		this.object = object;
	}


}
