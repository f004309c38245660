/*
 * Turns the parsed JSON map of a form module into FormPojo objects, one per entry of "forms", each
 * with its fields in order and their select options.
 */
package com.elnobex.app.modules.smartphone.form.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormConverter {

	/**
	 * Reads the module's "forms"; a field without a value gets "" and a missing flag is false.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<FormPojo> fromJsonToPojo(HashMap<String, Object> data) {
		ArrayList<FormPojo> forms = new ArrayList<FormPojo>();
		// A missing "forms" or "fields" list throws NullPointerException when it is iterated.
		for (HashMap<String, Object> form : (List<HashMap<String, Object>>) data.get("forms")) {
			FormPojo pojo = new FormPojo();
			pojo.title = (String) form.get("title");
			pojo.mLayoutType = (String) form.get("layout");
			pojo.mAction = (String) form.get("action");
			pojo.mEmailSubject = (String) form.get("subject");
			pojo.formElementPojoList = new ArrayList<FormElementPojo>();
			int index = 0;
			for (HashMap<String, Object> field : (List<HashMap<String, Object>>) form.get("fields")) {
				FormElementPojo element = new FormElementPojo();
				element.type = (String) field.get("type");
				element.name = (String) field.get("name");
				element.label = (String) field.get("label");
				element.subtitle = (String) field.get("subtitle");
				element.placeholder = (String) field.get("placeholder");
				// Values that are not strings are turned into text; for example, 3 becomes "3".
				element.value = field.get("value") != null ? String.valueOf(field.get("value")) : "";
				// Only a Boolean true counts; the string "true" or a missing key gives false.
				element.required = Boolean.TRUE.equals(field.get("required"));
				element.hideLabel = Boolean.TRUE.equals(field.get("hideLabel"));
				List<HashMap<String, Object>> options = (List<HashMap<String, Object>>) field.get("options");
				if (options != null) {
					element.selectOptions = new ArrayList<OptionsPojo>();
					for (HashMap<String, Object> option : options) {
						element.selectOptions.add(new OptionsPojo((String) option.get("label"),
								String.valueOf(option.get("value")), false));
					}
				}
				// Indices start at 0 and follow the order of "fields".
				element.mIndex = index++;
				pojo.formElementPojoList.add(element);
			}
			forms.add(pojo);
		}
		return forms;
	}
}
