package com.elnobex.app.services.system;

/**
 * The privacy check of application.json: whether forms ask for it and its HTML text.
 */
public class CheckPrivacyPojo {

	public boolean enabled;
	public String text;

	public CheckPrivacyPojo(boolean enabled, String text) {
		this.enabled = enabled;
		this.text = text;
	}
}
