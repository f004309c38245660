/*
 * Callback that receives the option a user confirmed in an option list.
 */
package com.elnobex.app.modules.smartphone.form.listener;

import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;

public interface FormListenerResponse {
	void onCallback(OptionsPojo response);
}
