/*
 * Shows one or more configured forms inside a smartphone fragment, collects the filled-in values
 * and sends them by email with the device position and any captured photos. When settings arrive,
 * onSettingsLoaded converts the data map into form objects. A single form opens at once, either as
 * one page (loadForm) or step by step (loadFormMulti); several forms first show a list, and a pick
 * from it goes through onItemSelected. The current page kind and the step counters are shared
 * fields that setupActionbar and the back listeners read to choose between a plain bar and a back
 * action. Location listeners are registered in onCreateView, removed in onDestroyView, and their
 * latest fixes are written into the email body on send.
 */
package com.elnobex.app.modules.smartphone.form;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.BaseSmartphoneFragment;
import com.elnobex.app.modules.smartphone.form.events.OnButtonSendClickedEvent;
import com.elnobex.app.modules.smartphone.form.events.OnChangePageClickedEvent;
import com.elnobex.app.modules.smartphone.form.events.OnImageLoaded;
import com.elnobex.app.modules.smartphone.form.pages.FormListPage;
import com.elnobex.app.modules.smartphone.form.pages.FormPage;
import com.elnobex.app.modules.smartphone.form.pages.ListOptionsPage;
import com.elnobex.app.modules.smartphone.form.pojo.FormConverter;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.FormPojo;
import com.elnobex.app.services.system.CheckPrivacyPojo;
import com.elnobex.app.ui.core.library.interfaces.IFormModule;
import com.elnobex.app.ui.core.smarttap.SmartTapActions;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.util.Ln;

public class FormModule extends BaseSmartphoneFragment implements IFormModule {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Added to a field index to form the camera request code: field 3 asks with 7780, and
     * onActivityResult passes that code unchanged in the OnImageLoaded event.
     */
    public static int INDEX_PREFIX = 7777;
    protected static final String BLANK_VALUE = "";
    protected FormPojo mFormPojo;
    protected ArrayList<FormPojo> mFormPojoList;
    protected FormLayoutType mLayoutType;
    /**
     * Page kinds given to setCurrentPage and compared with getCurrentPage; FIRST_PAGE is a form or
     * its step 0, GENERIC_PAGE any later step.
     */
    public static final int FIRST_PAGE = 2;
    public static final int LIST_PAGE = 1;
    public static final int GENERIC_PAGE = 3;
    public static final int SELECT_LIST = 4;
    /**
     * mAsList is true when the data held anything but exactly one form, so back from a form's
     * first page returns to the list.
     */
    protected boolean mAsList, mIsEmail;
    protected FormPage mFormPage;
    protected int mFormPosition = 0;
    protected Context mContext;
    /**
     * Index of the last step, set to the element count minus one and shown plus one in the title.
     */
    protected int mMaxPageNumber = 1;
    protected int mCurrentPageNumber = 0;
    /**
     * Filled only by the two listeners below; buildBody prefers the GPS fix over the network fix.
     */
    protected Location mLastLocationGps, mLastLocationNetwork;
    protected LocationManager mLocationManager;
    protected android.location.LocationListener locationListenerGps = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            mLastLocationGps = location;
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    protected android.location.LocationListener locationListenerNetwork = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            mLastLocationNetwork = location;
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    protected View mModuleview;
    protected Uri mImageUri;

    public FormModule(HashMap<String, Object> _data) {
        super(_data);
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, final ViewGroup _container, Bundle _savedInstanceState) {
        // Without a container the activity supplies the context and loadSettings is skipped.
        mContext = _container != null ? _container.getContext() : getActivity();
        if (_container != null)
            _inflater = loadSettings(_inflater, mContext);
        mModuleview = _inflater.inflate(R.layout.module_generic, _container, false);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Cleared before registering so a fix from an earlier view of this fragment is not reused.
        mLastLocationGps = null;
        mLastLocationNetwork = null;
        // The last known location it returns is not stored; only listener callbacks fill the two
        // fixes.
        getLocation();
        return mModuleview;
    }

    @Override
    protected void onSettingsLoaded(HashMap<String, Object> _settings) {
        HashMap<String, Object> data = (HashMap<String, Object>) mSettings.get("data");
        mFormPosition = 0;
        mFormPojoList = FormConverter.fromJsonToPojo(data);
        mIsEmail = true;
        // Exactly one form opens directly; zero or several forms go to the list page, which is
        // then empty for zero.
        if (mFormPojoList.size() == 1) {
            mAsList = false;
            mFormPojo = mFormPojoList.get(0);
            String layoutType = mFormPojo.mLayoutType;
            setCurrentPage(FIRST_PAGE);
            if ("multistep".equals(layoutType)) {
                mLayoutType = FormLayoutType.MULTI;
                loadFormMulti(0, mFormPojo);
            } else {
                mLayoutType = FormLayoutType.SINGLE;
                loadForm(mFormPojo, mFormPosition);
            }
        } else {
            mAsList = true;
            showFormListPage();
        }
    }

    private FormLayoutType getLayoutType(String layout) {
        FormLayoutType lt = FormLayoutType.SINGLE;
        if ("multistep".equals(layout)) {
            lt = FormLayoutType.MULTI;
        }
        return lt;
    }

    private void showFormListPage() {
        setCurrentPage(LIST_PAGE);

        // When cachedPage reports a page under this key, no new list page is built.
        if (!cachedPage("list_" + mId)) {
            ArrayList<FormPojo> listElements = new ArrayList<FormPojo>();
            // The page gets its own list object holding the same form entries.
            for (FormPojo f : mFormPojoList)
                listElements.add(f);
            FormListPage page = new FormListPage(this, "list" + mId);
            page.setElements(listElements);
            pushPage(page, "list_" + mId);
        }
    }

    public void onItemSelected(String pageId, FormPojo pojo, int position) {
        mFormPosition = position;
        mFormPojo = pojo;
        // Any layout string other than "multistep" gives a single-page form; a multistep form
        // starts at step 0.
        mLayoutType = getLayoutType(pojo.mLayoutType);
        if (mLayoutType == FormLayoutType.SINGLE)
            loadForm(mFormPosition);
        else
            loadFormMulti(0, mFormPojo);
    }

    public void loadForm(FormPojo formPojo, int formIndex) {
        setCurrentPage(FIRST_PAGE);
        mFormPojo = formPojo;
        // The key joins mId and the index, so each listed form is cached apart; mId 12 and index 3
        // give "form123".
        if (!cachedPage("form" + mId + formIndex)) {
            FormPage page = createFormPage(getPrivacy());
            page.setElements(mFormPojo);
            pushPage(page, "form" + mId + formIndex, true);
        }
    }

    /**
     * The page that shows a single form.
     */
    protected FormPage createFormPage(CheckPrivacyPojo privacy) {
        // Builds a single-layout page with the privacy settings and the email flag; subclasses can
        // return their own page here.
        return new FormPage(mContext, mId, this, FormLayoutType.SINGLE, privacy, mIsEmail);
    }

    public void loadForm(int formIndex) {
        // Reopens the stored form at the stored position, both set by onItemSelected or
        // onSettingsLoaded beforehand.
        loadForm(mFormPojo, mFormPosition);
    }

    public void loadFormMulti(int pageNumber, FormPojo formPojo) {
        mCurrentPageNumber = pageNumber;
        // Step 0 counts as the first page and any other step as a generic one, which makes
        // setupActionbar show a back action from step 1 on.
        if (pageNumber == 0)
            setCurrentPage(FIRST_PAGE);
        else
            setCurrentPage(GENERIC_PAGE);
        String pageId = "form" + mId;
        mFormPojo = formPojo;

        // With four elements this is 3, so the title reads "1/4" through "4/4".
        mMaxPageNumber = mFormPojo.formElementPojoList.size() - 1;
        // One FormPage serves every step under one key: the first call creates and pushes it,
        // later calls redraw it for the new step and mark it current.
        if (mFormPage == null && !cachedPage(pageId)) {
            mFormPage = new FormPage(mContext, mId, mFormPojo, this, FormLayoutType.MULTI, getPrivacy());
            mFormPage.mMaxPageNumber = mMaxPageNumber;
            mFormPage.mCurrentPageNumber = pageNumber;
            mFormPage.updatedFormLayout(pageNumber, mFormPojo);
            pushPage(mFormPage, pageId);
        } else {
            cachedPage(pageId);
            mFormPage.mMaxPageNumber = mMaxPageNumber;
            mFormPage.mCurrentPageNumber = pageNumber;
            mFormPage.updatedFormLayout(pageNumber, mFormPojo);
            currentPage = pageId;
        }
    }

    @Override
    public void onChangePage(OnChangePageClickedEvent event) {
        // Only forward moves come through here; going back is handled by the action-bar back
        // listener.
        if (OnChangePageClickedEvent.PageDirection.NEXT == event.mDirection) {
            loadFormMulti(event.mPageNumber + 1, event.mFormPojo);
        } else {
            Ln.e("@@ onChange, direction is different from Next:");
        }
    }

    @Override
    public void onButtonSendClicked(OnButtonSendClickedEvent event, int pageNumber) {
        mCurrentPageNumber = pageNumber;
        // buildBody fills this list with the values of image fields while it builds the text.
        ArrayList<String> images = new ArrayList<String>();
        String body = buildBody(images).toString();
        mTracking.onEvent("compila form", "invia richiesta", mAlias);
        // The form's action, subject, body and image references are handed to
        // SmartTapActions.doEmail.
        SmartTapActions.doEmail(getActivity(), mFormPojo.mAction, mFormPojo.mEmailSubject, body, null, null,
                false, "", true, images);
    }

    private StringBuffer buildBody(ArrayList<String> images) {
        ArrayList<FormElementPojo> fieldList = mFormPojo.formElementPojoList;
        // The field count is only a starting capacity; the buffer grows as text is added.
        StringBuffer bodyStream = new StringBuffer(fieldList.size());
        bodyStream.append("\n");
        bodyStream.append("Posizione:\n");
        // A GPS fix wins over a network fix; with neither, a fixed not-available line is written
        // instead.
        if (mLastLocationGps != null)
            bodyStream.append("LAT: " + mLastLocationGps.getLatitude() + " LON: " + mLastLocationGps.getLongitude() + "\n");
        else if (mLastLocationNetwork != null) {
            bodyStream.append("LAT: " + mLastLocationNetwork.getLatitude() + " LON: " + mLastLocationNetwork.getLongitude() + "\n");
        } else {
            bodyStream.append("Posizione non disponibile\n");
        }
        for (FormElementPojo element : fieldList) {
            // Static text is left out, image values go to the attachment list, and every other
            // field adds "label: value" and a blank line; label Name with a null value gives
            // "Name: " and two newlines.
            if (!"statictext".equals(element.type)) {
                if ("image".equals(element.type)) {
                    images.add(element.value);
                } else {
                    String value = element.value;
                    if (value == null || value == BLANK_VALUE)
                        value = "";
                    bodyStream.append(element.label + ": " + value + "\n\n");
                }

            }
        }
        return bodyStream;
    }

    @Override
    public void onDestroyView() {
        // The updates were asked for when the view was created.
        mLocationManager.removeUpdates(locationListenerGps);
        // Both listeners are removed, since getLocation may have registered either one.
        mLocationManager.removeUpdates(locationListenerNetwork);
        super.onDestroyView();
    }

    /**
     * Registers one listener, for GPS when that provider is on and otherwise for network, and
     * returns the provider's last known fix or null.
     */
    private Location getLocation() {

        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        Location location = null;
        try {
            // An exception from the provider check leaves the provider counted as disabled.
            gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // With both providers off no listener is registered, so both fixes stay null and the body
        // reports no position.
        if (!gpsEnabled && !networkEnabled)
            return null;

        if (gpsEnabled) {
            // Zero minimum time and distance ask for every update the provider gives.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public enum FormLayoutType {SINGLE, MULTI}

    @Override
    public void setupActionbar() {
        int page = getCurrentPage();
        // The list page uses the base bar; form pages pick a bar by layout type.
        if (page == LIST_PAGE) {
            super.setupActionbar();
        } else {
            switch (mLayoutType) {
                case SINGLE:
                    setupSingleActionBar();
                    break;
                case MULTI:
                    setupMultiActionBar();
                    break;
                default:
                    setupSingleActionBar();
            }
        }
    }

    private void setupMultiActionBar() {
        // Copies the values entered on the page into the form objects before the bar is rebuilt.
        mFormPage.updateFormPojoWithFilledValues();
        // A plain titled bar appears on the list page or on the first step of a form with no list
        // behind it; all other pages get a back action.
        if (LIST_PAGE == getCurrentPage() || (!mAsList && FIRST_PAGE == getCurrentPage())) {
            super.setupActionbar(getFormActionBarTitle());
        } else {
            // Back action
            addBackActionbar(new BaseFragment.IBackListener() {
                @Override
                public void onBack() {
                    setReverseAnimation();
                    // On a later step the counter drops by one and that step is redrawn, so back
                    // from step 2 shows step 1.
                    if (GENERIC_PAGE == getCurrentPage()) {
                        mCurrentPageNumber--;
                    }
                    // Back from step 0 of a listed form returns to the cached list page instead of
                    // redrawing a step.
                    if (mAsList && getCurrentPage()==FIRST_PAGE) {
                        setCurrentPage(LIST_PAGE);
                        setReverseAnimation();
                        cachedPage("list_" + mId);
                    } else
                        loadFormMulti(mCurrentPageNumber, mFormPojo);
                }
            }, getFormActionBarTitle());
        }
    }

    private void setupSingleActionBar() {
        if (LIST_PAGE == getCurrentPage() || (!mAsList && FIRST_PAGE == getCurrentPage())) {
            super.setupActionbar();
        } else {
            // Back action
            addBackActionbar(new BaseFragment.IBackListener() {
                @Override
                public void onBack() {
                    // Back from a listed form's first page shows the cached list; from any other
                    // page, such as a select list, the form is shown again.
                    if (mAsList && getCurrentPage()==FIRST_PAGE) {
                        setCurrentPage(LIST_PAGE);
                        setReverseAnimation();
                        cachedPage("list_" + mId);
                    } else {
                        setCurrentPage(FIRST_PAGE);
                        setReverseAnimation();
                        loadForm(mFormPojo, mFormPosition);
                    }
                }
            });
        }
    }

    private String getFormActionBarTitle() {
        // Counters are zero-based, so step 1 of max 3 gives the title plus "2/4".
        int current = mCurrentPageNumber + 1;
        int max = mMaxPageNumber + 1;
        return mTitle + " " + current + "/" + max;
    }

    private CheckPrivacyPojo getPrivacy() {
        // Without a privacy setting in the app configuration, a CheckPrivacyPojo built with false
        // is used.
        return mApplicationService.getAppConfiguration().checkPrivacy != null ? mApplicationService.getAppConfiguration().checkPrivacy : new CheckPrivacyPojo(false, "");
    }

    @Override
    public void onSelectCallback() {
        // Coming back from a select list: the reverse animation is set before the form, or the
        // step of a multistep form, is shown again.
        setReverseAnimation();
        setupActionbar();
        if (mLayoutType == FormLayoutType.MULTI)
            loadFormMulti(mCurrentPageNumber, mFormPojo);
        else
            loadForm(mFormPosition);
    }

    @Override
    public void pushListPage(ListOptionsPage _listOptionsPage, String _listTitle, boolean _addToCached) {
        // Every select list is pushed under the same key, "select" plus mId, with true, whatever
        // title or flag is passed.
        pushPage(_listOptionsPage, "select" + mId, true);
    }

    @Override
    public void showFileChooser(int fieldIndex) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Nothing happens when no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The camera writes the photo to this entry; without one it returns only a thumbnail.
            mImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // The field index is carried in the request code so the returned image can be matched
            // to its field.
            startActivityForResult(takePictureIntent, INDEX_PREFIX + fieldIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data URI, when present, wins over the stored entry; with neither, an empty reference
        // is sent.
        if (resultCode == Activity.RESULT_OK) {
            // A camera result without a data URI refers to the entry that the camera wrote to.
            String imageRef = mImageUri != null ? mImageUri.toString() : "";
            if (data != null && data.getData() != null) {
                imageRef = data.getData().toString();
            }
            mEventManager.fire(new OnImageLoaded(requestCode, imageRef, mId));
        } else {
            Ln.w("onActivityResult INVALID RESULT " + resultCode);
            // The entry made for a photo that was not taken is left empty.
            if (mImageUri != null)
                getActivity().getContentResolver().delete(mImageUri, null, null);
        }
    }
}
