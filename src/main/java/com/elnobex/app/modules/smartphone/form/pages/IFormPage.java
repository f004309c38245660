/*
 * Gives access to a form page's main action button.
 */
package com.elnobex.app.modules.smartphone.form.pages;

import android.widget.Button;

public interface IFormPage {
	Button getButton();
}
