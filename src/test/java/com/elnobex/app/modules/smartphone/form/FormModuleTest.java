/*
 * Robolectric tests of the form module, driven by the app's own configuration. openForm starts
 * MainActivity, opens the form module from the drawer and clicks a form in its list. The tests
 * then fill fields, press the send button and check the titles, pages, dialogs and the mail intent
 * that results. page finds the visible child fragment through the module's currentPage tag, field
 * finds a child of the form layout by the name in its FormElementPojo tag, and idle follows each
 * action so fragment changes and posted work finish before anything is asserted. Images answers
 * media store requests so the camera upload path can run.
 */
package com.elnobex.app.modules.smartphone.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.views.BaseFormElement;
import com.elnobex.app.modules.smartphone.form.views.CheckboxMultiFormElement;
import com.elnobex.app.modules.smartphone.form.views.SelectFormElement;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.calendar.CalendarUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class FormModuleTest {

    /**
     * Set by openForm, or directly by tests that edit the configuration before the module opens.
     */
    MainActivity activity;
    FormModule module;

    /** Starts the app, picks the form module and the form at that position of its list. */
    FormModule openForm(int position) {
        activity = AppTest.start();
        module = AppTest.open(activity, FormModule.class);
        // The module first shows the form list: position 0 opens the single-page form and position
        // 1 opens the five-step one.
        shadowOf((ListView) page().findViewById(R.id.list)).performItemClick(position);
        idle();
        return module;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View page() {
        // currentPage holds the tag of the visible child fragment, and all page helpers go through
        // it, so they follow navigation.
        return module.getChildFragmentManager().findFragmentByTag(module.currentPage).getView();
    }

    ViewGroup fields() {
        return (ViewGroup) page().findViewById(R.id.module_form_layout);
    }

    BaseFormElement field(String name) {
        for (int i = 0; i < fields().getChildCount(); i++) {
            // Every child of the form layout must carry a FormElementPojo tag; a child without one
            // throws NullPointerException here.
            if (name.equals(((FormElementPojo) fields().getChildAt(i).getTag()).name)) {
                return (BaseFormElement) fields().getChildAt(i);
            }
        }
        throw new AssertionError("no field " + name);
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String title() {
        return text(activity, R.id.actionbar_title);
    }

    /**
     * Same lookup as the View overload, but through the activity, for views outside the module
     * such as the action bar title.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void press() {
        // On multistep forms the same button moves to the next step, so press is used for both
        // advancing and sending.
        page().findViewById(R.id.module_form_button).performClick();
        idle();
    }

    void tickPrivacy() {
        ((CheckBox) page().findViewById(R.id.module_form_privacy)).setChecked(true);
    }

    Intent sentMail() {
        // getNextStartedActivity removes the intent it returns; the mail goes out wrapped in a
        // chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void singleFormShowsEveryFieldType() {
        openForm(0);
        // Twelve children, one per field type, in the order the loop below checks.
        assertEquals(12, fields().getChildCount());
        // The label colour expected is the light tint's text colour, because
        // tintComesFromTheConfiguration shows the configured tint is light.
        int text = RoboGuice.getInjector(activity).getInstance(SettingsService.class)
                .getTintValue("light", TintThemeParam.TEXT_COLOR);

        BaseFormElement name = field("nome");
        assertEquals(BaseFormElement.FormElementType.TEXT, name.mType);
        // Required fields get " *" after their label.
        assertEquals("Nome *", text(name, R.id.module_form_label));
        assertEquals(text, ((TextView) name.findViewById(R.id.module_form_label)).getCurrentTextColor());
        assertEquals("Nome e cognome", text(name, R.id.module_form_subtitle));
        assertEquals("Mario Rossi", ((EditText) name.findViewById(R.id.module_form_text_input)).getHint().toString());

        BaseFormElement message = field("messaggio");
        assertEquals("Messaggio", text(message, R.id.module_form_label));
        // A field with no subtitle hides the subtitle view.
        assertEquals(View.GONE, message.findViewById(R.id.module_form_subtitle).getVisibility());
        assertEquals("Vorrei informazioni", text(message, R.id.module_form_textarea_input));
        assertEquals("Vendite", text(field("reparto"), R.id.module_form_select_text));
        // A single checkbox hides its label row and shows its label as the checkbox text.
        assertEquals(View.GONE, field("newsletter").findViewById(R.id.module_form_label_container).getVisibility());
        assertEquals("Iscrivimi alla newsletter", text(field("newsletter"), R.id.module_form_checkbox));
        assertEquals(3, ((ViewGroup) field("interessi").findViewById(R.id.module_form_checkbox_container)).getChildCount());
        assertEquals(2, ((ListView) field("contatto").findViewById(R.id.module_form_listview)).getCount());
        assertEquals("gg-mm-aaaa", ((TextView) field("giorno").findViewById(R.id.module_form_date_time_value)).getHint().toString());
        assertEquals(View.VISIBLE, field("intro").findViewById(R.id.module_form_subtitle).getVisibility());

        BaseFormElement.FormElementType[] types = {
                BaseFormElement.FormElementType.STATIC_TEXT, BaseFormElement.FormElementType.TEXT,
                BaseFormElement.FormElementType.TEXTAREA, BaseFormElement.FormElementType.PASSWORD,
                BaseFormElement.FormElementType.SELECT, BaseFormElement.FormElementType.SELECT_LIST,
                BaseFormElement.FormElementType.CHECKBOX, BaseFormElement.FormElementType.CHECKBOX_MULTI,
                BaseFormElement.FormElementType.DATE, BaseFormElement.FormElementType.DATETIME,
                BaseFormElement.FormElementType.TIME, BaseFormElement.FormElementType.IMAGE};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((BaseFormElement) fields().getChildAt(i)).mType);
        }
    }

    @Test
    public void requiredFieldStopsTheSend() {
        openForm(0);
        tickPrivacy();
        press();
        // With only privacy ticked, the empty required field is named in a toast and no activity
        // is started.
        assertEquals("Compila il campo obbligatorio: Nome", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendOpensTheMailWithPositionAndFields() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the form opens so the module can register for updates; the fix is
        // only delivered afterwards.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openForm(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(9.25);
        shadowOf(lm).simulateLocation(fix);
        idle();

        ((EditText) field("nome").findViewById(R.id.module_form_text_input)).setText("Anna");
        ViewGroup interests = (ViewGroup) field("interessi").findViewById(R.id.module_form_checkbox_container);
        ((CheckBox) interests.getChildAt(0)).setChecked(true);
        ((CheckBox) interests.getChildAt(2)).setChecked(true);
        tickPrivacy();
        press();

        Intent mail = sentMail();
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Richiesta informazioni", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The position block comes first, with the coordinates printed as 45.5 and 9.25.
        assertTrue(body, body.startsWith("\nPosizione:\nLAT: 45.5 LON: 9.25\n"));
        assertTrue(body, body.contains("Nome: Anna\n"));
        assertTrue(body, body.contains("Messaggio: Vorrei informazioni\n"));
        assertTrue(body, body.contains("Reparto: vendite\n"));
        // Ticking the first and third of the three options gives their values joined by "-" in
        // option order.
        assertTrue(body, body.contains("Interessi: sport-viaggi\n"));
        assertTrue(body, body.contains("Contatto preferito: email\n"));
        // The static text field adds nothing to the body.
        assertFalse(body, body.contains("Benvenuto"));
        // Some log line must contain exactly this text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("compila form | invia richiesta | moduli")));

        // leaving the module stops the location updates
        AppTest.open(activity, "sito");
        // Opening another module replaces the form, and no location listener may remain registered
        // afterwards.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void privacyKeepsSendDisabledUntilTicked() {
        openForm(0);
        CheckBox privacy = (CheckBox) page().findViewById(R.id.module_form_privacy);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals("Ho letto e accetto l'informativa sulla privacy", privacy.getText().toString());
        View send = page().findViewById(R.id.module_form_button);
        // The send button follows the privacy box in both directions.
        assertFalse(send.isEnabled());
        privacy.setChecked(true);
        assertTrue(send.isEnabled());
        privacy.setChecked(false);
        assertFalse(send.isEnabled());
    }

    @Test
    public void backFromAFormReturnsToTheList() {
        openForm(0);
        // The tag is "form" followed by 2 and the form's position 0, which is the "form20" checked
        // later.
        assertEquals("form" + "2" + "0", module.currentPage);
        activity.findViewById(R.id.back_button).performClick();
        idle();
        assertEquals("list_2", module.currentPage);
        // Row 1 of the restored list is the second form.
        assertEquals("Prenotazione", text(((ListView) page().findViewById(R.id.list)).getChildAt(1), R.id.title));
        assertEquals("Moduli", title());
    }

    @Test
    public void multistepGoesStepByStepAndSends() {
        openForm(1);
        assertEquals(1, fields().getChildCount());
        // The title shows the current step and the number of steps.
        assertEquals("Moduli 1/5", title());
        ((EditText) field("nome").findViewById(R.id.module_form_text_input)).setText("Anna");
        // The privacy box is hidden on steps other than the last.
        assertEquals(View.GONE, page().findViewById(R.id.module_form_privacy).getVisibility());
        press();

        assertEquals("Moduli 2/5", title());
        View next = page().findViewById(R.id.module_form_button);
        // Next stays disabled until a row of the required list is chosen.
        assertFalse(next.isEnabled());
        ListView rooms = (ListView) field("camera").findViewById(R.id.module_form_listview);
        shadowOf(rooms).performItemClick(1);
        assertTrue(next.isEnabled());
        assertEquals("doppia", field("camera").mFieldValue);

        // Going back one step keeps the text already entered.
        activity.findViewById(R.id.back_button).performClick();
        idle();
        assertEquals("Moduli 1/5", title());
        assertEquals("Anna", text(field("nome"), R.id.module_form_text_input));
        press();
        // Row 0 replaces the earlier choice, and the mail later reports "singola".
        shadowOf((ListView) field("camera").findViewById(R.id.module_form_listview)).performItemClick(0);
        press();
        assertEquals("Moduli 3/5", title());
        field("trattamento").performClick();
        idle();
        // The select field opens its own page with a list; row 1 is chosen and then confirmed with
        // that page's button.
        shadowOf((ListView) page().findViewById(R.id.module_form_listview)).performItemClick(1);
        page().findViewById(R.id.module_form_button).performClick();
        idle();
        // back on the step it came from, not on a single page with every field
        assertEquals("Moduli 3/5", title());
        // Step 3 still holds only its one field.
        assertEquals(1, fields().getChildCount());
        assertEquals("Mezza pensione", ((SelectFormElement) field("trattamento")).mSelectTextView.getText().toString());
        press();
        assertEquals("Moduli 4/5", title());
        press();
        assertEquals("Moduli 5/5", title());
        // The last step's button reads as sending the mail.
        assertEquals("Invia e-mail", text(page(), R.id.module_form_button));
        tickPrivacy();
        press();

        Intent mail = sentMail();
        assertEquals("prenotazioni@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Without a GPS fix the position line reads as unavailable; fields from different steps
        // are separated by blank lines, and fields left empty still appear with an empty value.
        assertTrue(body, body.startsWith("\nPosizione:\nPosizione non disponibile\n"));
        assertTrue(body, body.contains("Nome: Anna\n\nCamera: singola\n\nTrattamento: mezzapensione\n\nArrivo: \n\nNote: \n"));
    }

    @Test
    public void selectOpensItsOptionsAndKeepsTheChoice() {
        openForm(0);
        ((EditText) field("nome").findViewById(R.id.module_form_text_input)).setText("Anna");
        field("reparto").performClick();
        idle();
        assertEquals("select2", module.currentPage);
        ListView options = (ListView) page().findViewById(R.id.module_form_listview);
        // The first option starts out checked.
        assertEquals(0, options.getCheckedItemPosition());
        shadowOf(options).performItemClick(1);
        page().findViewById(R.id.module_form_button).performClick();
        idle();

        assertEquals("form20", module.currentPage);
        SelectFormElement select = (SelectFormElement) field("reparto");
        assertEquals("Assistenza", select.mSelectTextView.getText().toString());
        assertEquals("assistenza", select.mFieldValue);
        // Returning from the options page keeps the text typed before leaving.
        assertEquals("Anna", text(field("nome"), R.id.module_form_text_input));

        select.performClick();
        idle();
        // Reopening the select checks the previously chosen row.
        assertEquals(1, ((ListView) page().findViewById(R.id.module_form_listview)).getCheckedItemPosition());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectWithoutOptionsStillBuildsTheForm() {
        activity = AppTest.start();
        HashMap<String, Object> select = new HashMap<String, Object>();
        select.put("type", "select");
        select.put("name", "vuoto");
        // The configuration is edited before the module opens, so the first form gains a select
        // that has no options key.
        List<HashMap<String, Object>> forms = (List<HashMap<String, Object>>) AppTest.data(activity, FormModule.class.getName()).get("forms");
        ((List<HashMap<String, Object>>) forms.get(0).get("fields")).add(select);
        module = AppTest.open(activity, FormModule.class);
        shadowOf((ListView) page().findViewById(R.id.list)).performItemClick(0);
        idle();
        // Twelve configured fields plus the added select.
        assertEquals(13, fields().getChildCount());
        field("vuoto").performClick();
        // Clicking a select without options stays on the form page.
        assertEquals("form20", module.currentPage);
    }

    @Test
    public void dateAndTimeFieldsShowTheChosenValues() {
        openForm(0);
        field("giorno").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 2 is March and day 5 is shown as "05-03" followed by the
        // year.
        date.getDatePicker().updateDate(2027, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-2027", text(field("giorno"), R.id.module_form_date_time_value));

        field("ora").performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Single-digit hour and minute are padded to two digits.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:05", text(field("ora"), R.id.module_form_date_time_value));

        field("appuntamento").performClick();
        AlertDialog dateTime = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the vertical layout that DateTimeDialog builds, with the date
        // picker as child 0 and the time picker as child 1.
        ViewGroup pickers = (ViewGroup) shadowOf(dateTime).getView();
        java.util.Calendar inAMonth = java.util.Calendar.getInstance();
        // One month ahead stays between today and a year from today, the range that
        // setMinAndMaxDate allows.
        inAMonth.add(java.util.Calendar.MONTH, 1);
        ((DatePicker) pickers.getChildAt(0)).updateDate(inAMonth.get(java.util.Calendar.YEAR),
                inAMonth.get(java.util.Calendar.MONTH), inAMonth.get(java.util.Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(18);
        ((TimePicker) pickers.getChildAt(1)).setMinute(30);
        dateTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expected text comes from the same calendar set to 18:30; the format has no seconds,
        // so those do not matter.
        inAMonth.set(java.util.Calendar.HOUR_OF_DAY, 18);
        inAMonth.set(java.util.Calendar.MINUTE, 30);
        assertEquals(CalendarUtility.getDateString(inAMonth.getTime(), "dd-MM-yyyy HH:mm"),
                text(field("appuntamento"), R.id.module_form_date_time_value));
    }

    /** The media store: makes the entry that the camera writes to and gives its file path to the upload field. */
    public static class Images extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // One row whose _data column holds the photo's file path, whatever the query asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Each insert returns the given uri with "/1" appended, and that uri is what the upload
         * field hands to the camera.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadTakesAPhotoAndAttachesIt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 40 by 30 JPEG is written so that decoding the file after capture succeeds.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Images.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for the capture intent gives it a resolvable handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        openForm(0);
        field("foto").findViewById(R.id.module_form_upload_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The mask keeps the low 16 bits, below where FragmentActivity adds the fragment's index,
        // leaving INDEX_PREFIX plus 11, the image field's position among the twelve fields.
        assertEquals(FormModule.INDEX_PREFIX + 11, started.requestCode & 0xffff);

        // the camera writes the photo where it was told and returns no data
        Uri image = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
        View preview = field("foto").findViewById(R.id.module_form_upload_image);
        // The preview bitmap is 800 pixels wide even though the photo is 40 pixels wide.
        assertEquals(800, ((BitmapDrawable) preview.getBackground()).getBitmap().getWidth());
        // The camera icon is hidden once a preview is shown.
        assertEquals(View.INVISIBLE, field("foto").findViewById(R.id.module_form_upload_icon).getVisibility());

        ((EditText) field("nome").findViewById(R.id.module_form_text_input)).setText("Anna");
        tickPrivacy();
        press();
        ArrayList<Uri> attachments = sentMail().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attachments.size());
        // The single attachment is the output uri that was given to the camera.
        assertEquals(image, attachments.get(0));
        assertNotNull(image);
    }
}
