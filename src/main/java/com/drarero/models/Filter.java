package com.drarero.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One section filter of a list: the comma-separated values of its section column that it keeps.
 */
public class Filter implements Serializable {

	protected ArrayList<String> filter;

	public Filter(String values) {
		filter = new ArrayList<String>(Arrays.asList(values.split(",")));
	}

	public ArrayList<String> getFilter() {
		return filter;
	}
}
