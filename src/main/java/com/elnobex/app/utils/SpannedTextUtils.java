package com.elnobex.app.utils;

import android.text.Spanned;

public class SpannedTextUtils {

	/**
	 * The text without its leading and trailing white space (Html.fromHtml ends paragraphs with
	 * new lines), spans kept.
	 */
	public static CharSequence trim(Spanned text) {
		int start = 0;
		int end = text.length();
		while (start < end && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(start, end);
	}
}
