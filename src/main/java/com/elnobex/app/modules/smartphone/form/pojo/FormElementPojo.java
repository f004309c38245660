package com.elnobex.app.modules.smartphone.form.pojo;

import java.util.ArrayList;

/**
 * One field of a form; value holds what the user entered once the page has copied it.
 */
public class FormElementPojo {
	public String type;
	public String name;
	public String label;
	public String subtitle;
	public String placeholder;
	public String value;
	public boolean required;
	public boolean hideLabel;
	public ArrayList<OptionsPojo> selectOptions;
	/**
	 * Position of the field in its form.
	 */
	public int mIndex;
}
