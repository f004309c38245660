package com.elnobex.app.ui.core.smarttap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.ArrayList;

/**
 * Actions that hand the user to another app.
 */
public class SmartTapActions {

	/**
	 * Opens the mail app with recipient, subject, body and the attachments (references to their
	 * content; empty ones are left out), through a chooser when asked.
	 */
	public static void doEmail(Activity activity, String to, String subject, String body, String cc, String bcc,
			boolean isHtml, String chooserTitle, boolean useChooser, ArrayList<String> attachments) {
		ArrayList<Uri> streams = new ArrayList<Uri>();
		if (attachments != null) {
			for (String attachment : attachments) {
				if (attachment != null && attachment.length() > 0) {
					streams.add(Uri.parse(attachment));
				}
			}
		}
		Intent intent = new Intent(streams.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType(isHtml ? "text/html" : "message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		}
		if (bcc != null) {
			intent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body) : body);
		if (!streams.isEmpty()) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
		}
		activity.startActivity(useChooser ? Intent.createChooser(intent, chooserTitle) : intent);
	}
}
