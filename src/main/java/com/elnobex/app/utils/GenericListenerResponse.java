/*
 * Callback that receives one result as a string.
 */
package com.elnobex.app.utils;

public interface GenericListenerResponse {
	void onCallback(String response);
}
