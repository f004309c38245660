/*
 * Drives the request form end to end: it opens the module, fills the request field, picks the
 * third topic through the option page with a free-text entry, and then sends once the privacy box
 * is ticked. Each page is found as the child fragment tagged with module.currentPage. The sent
 * mail is read back from the intent the activity started.
 */
package com.elnobex.app.modules.smartphone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.views.SelectFormElement;
import com.elnobex.app.modules.smartphone.form.views.TextAreaFormElement;
import com.elnobex.app.modules.smartphone.request.page.RequestPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestModuleTest {

    @Test
    public void requestPageOffersAnOtherOptionAndSends() {
        MainActivity activity = AppTest.start();
        RequestModule module = AppTest.open(activity, RequestModule.class);
        assertTrue(module.getChildFragmentManager().findFragmentByTag(module.currentPage) instanceof RequestPage);
        ViewGroup fields = (ViewGroup) module.getView().findViewById(R.id.module_form_layout);
        SelectFormElement select = (SelectFormElement) fields.getChildAt(0);
        TextAreaFormElement request = (TextAreaFormElement) fields.getChildAt(1);
        // The select is expected at child 0 and the request area at child 1, so the form's element
        // order is part of what this test pins.
        assertEquals(6, request.mEditText.getMinLines());
        request.mEditText.setText("Siete aperti la domenica?");

        select.performClick();
        // Idling the main looper runs the pending fragment transaction, so the option page exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View options = module.getChildFragmentManager().findFragmentByTag(module.currentPage).getView();
        ListView list = (ListView) options.findViewById(R.id.module_form_listview);
        assertEquals(3, list.getCount());
        // Index 2 is the last of the three entries, and choosing it must reveal the free-text
        // field.
        shadowOf(list).performItemClick(2);
        EditText other = (EditText) options.findViewById(R.id.module_form_free_text);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("Parcheggio");
        options.findViewById(R.id.module_form_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parcheggio", select.mSelectTextView.getText().toString());
        assertEquals("Parcheggio", select.mFieldValue);

        View send = module.getView().findViewById(R.id.module_form_button);
        // Send stays disabled until the privacy box is ticked.
        assertFalse(send.isEnabled());
        ((CheckBox) module.getView().findViewById(R.id.module_form_privacy)).setChecked(true);
        send.performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, so it is unwrapped before
        // the recipient and body are read.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("richieste@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // contains allows other lines around these two, and a blank line separates the topic from
        // the request.
        assertTrue(body, body.contains("Argomento: Parcheggio\n\nRichiesta: Siete aperti la domenica?\n"));
    }
}
