/*
 * Plain holder of eight protected text fields, reachable only from this package or subclasses.
 */
package com.drarero.models;

public class ActionEditParameters {

	protected String title;
	protected String prompt;
	protected String falseCommand;
	protected String trueCommand;
	protected String trueText;
	protected String falseText;
	protected String trueValue;
	protected String falseValue;
}
