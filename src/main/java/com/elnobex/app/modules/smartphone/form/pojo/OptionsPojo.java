package com.elnobex.app.modules.smartphone.form.pojo;

/**
 * An option of a select field; a free-text option takes what the user types as its value.
 */
public class OptionsPojo {
	public String label;
	public String value;
	public boolean freeText;

	public OptionsPojo(String label, String value, boolean freeText) {
		this.label = label;
		this.value = value;
		this.freeText = freeText;
	}
}
