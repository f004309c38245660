/*
 * Runs a PDF catalogue as a fragment with two list levels and one reader view. After settings
 * load, the "nodes" of the settings "data" map become the first-level list. Picking an entry of
 * type "children" pushes a second-level list built from its children. Picking an entry of type
 * "pages" opens a ReaderPage, which is created once and reused. Each screen is pushed under a key
 * such as "list_categories_", "list_files_" or "detail_" followed by mId, and cachedPage with that
 * key brings it back. The current page level set by each step decides how setupActionbar builds
 * the back controls.
 */
package com.elnobex.app.modules.smartphone.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.BaseSmartphoneFragment;
import com.elnobex.app.modules.smartphone.pdf.pages.PdfListPage;
import com.elnobex.app.modules.smartphone.pdf.pages.ReaderPage;
import com.elnobex.app.modules.smartphone.pdf.pojo.PdfListPojo;
import com.elnobex.app.modules.smartphone.pdf.pojo.PdfPojoConverter;
import com.elnobex.app.services.events.actionbar.ChangeActionbarLayout;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;
import com.elnobex.app.ui.core.library.interfaces.IListPageModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

public class PdfModule extends BaseSmartphoneFragment implements IListPageModule, IPdfPageModule{

    // ---------------------------- Cached Pages ----------------------------- //
    private static final int LIST_FIRSTLEVEL = 1;
    /**
     * These level values are compared with getCurrentPage and getPrevPage in setupActionbar and in
     * the back handlers.
     */
    private static final int LIST_SECONDLEVEL = 2;
    private static final int DETAIL = 3;
    protected View mModuleview;
    private View mContainer;
    /**
     * Null until the first file is picked; later picks reuse this instance by calling setElements
     * and updateUI.
     */
    private ReaderPage readerPage;
    /**
     * Both indices stay -1 until an item is picked and are only written to the debug log.
     */
    private int categoryIndex=-1;
    private int pdfFileIndex=-1;
    private String currentFileLog;
    /**
     * The title of the last opened category, used as the back label and as the tracking name for
     * file views.
     */
    private String currentCategoryName;


    public PdfModule(HashMap<String, Object> module) {
        super(module);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater newinflater;
        // loadSettings needs a Context, so with no container the given inflater is used unchanged.
        if (container != null)
            newinflater = loadSettings(inflater, container.getContext());
        else
            newinflater = inflater;
        mModuleview = newinflater.inflate(R.layout.module_generic, container, false);
        mContainer = mModuleview.findViewById(R.id.pageContainer);
        // The level is set to first before any list exists, so setupActionbar takes the default
        // branch until the catalogue is shown.
        setCurrentPage(LIST_FIRSTLEVEL);
        return mModuleview;
    }

    @Override
    protected void onSettingsLoaded(HashMap<String, Object> settings) {
        showFirstLevelList();
    }

    protected void showFirstLevelList() {
        // The list is built and pushed only when cachedPage returns false for its key.
        if (!cachedPage("list_categories_" + mId)) {
            List<ListPojo> elements = new ArrayList<ListPojo>();
            // If "data" is missing, the get on null throws a NullPointerException; if "nodes" is
            // missing, the loop does.
            List<HashMap<String, Object>> links = (List<HashMap<String, Object>>) ((HashMap<String,Object>)mSettings.get("data")).get("nodes");
            for (HashMap<String, Object> hashMap : links) {
                // At this level the converter gets "pages" only when a node has a non-null "pages"
                // entry; the second level tests "children" instead.
                if(hashMap.get("pages")==null) elements.add(PdfPojoConverter.fromJsonToPojo(hashMap,"children"));
                else elements.add(PdfPojoConverter.fromJsonToPojo(hashMap,"pages"));
            }
            // Both list levels share the page id "list" + mId and differ only in their cache keys.
            PdfListPage<PdfModule, ListPojo> page = new PdfListPage<PdfModule, ListPojo>(this, "list" + mId, R.layout.module_pdf_list_item);
            page.setElements(elements);
            pushPage(page, "list_categories_" + mId);
            setCurrentPage(LIST_FIRSTLEVEL);
        }
    }

    @Override
    public void onItemSelected(String pageId, ListPojo pojo, int position) {
        PdfListPojo pdfListPojo = (PdfListPojo) pojo;
        final List<HashMap<String, Object>> links = pdfListPojo.children;
        // A type other than "children" or "pages" does nothing, and a null type throws here.
        if (pdfListPojo.type.equals("children")) {

            currentCategoryName=pdfListPojo.title;
            logTrackView(currentCategoryName,currentCategoryName);

            PdfListPage<PdfModule, ListPojo> page = new PdfListPage<PdfModule, ListPojo>(this, "list" + mId, R.layout.module_pdf_list_item);
            setCurrentPage(LIST_SECONDLEVEL);
            List<PdfListPojo> elements = new ArrayList<PdfListPojo>();
            for (HashMap<String, Object> hashMap : links) {
                // Nodes with a non-null "children" entry become categories and all others become
                // files, the reverse of the first-level test.
                if(hashMap.get("children")!=null) elements.add(PdfPojoConverter.fromJsonToPojo(hashMap,"children"));
                else elements.add(PdfPojoConverter.fromJsonToPojo(hashMap,"pages"));
            }
            categoryIndex=position;
            page.setElements(elements);
            pushPage(page, "list_files_" + mId, true);
        } else if (pdfListPojo.type.equals("pages")) {
            currentFileLog=pdfListPojo.title;
            logTrackView(currentFileLog,currentCategoryName);
            setCurrentPage(DETAIL);
            pdfFileIndex=position;
            // A reader that already exists gets the new content and is shown again from the cache
            // instead of being pushed again.
            if (readerPage != null) {
                readerPage.setElements(links,mId);
                readerPage.updateUI();
                cachedPage("detail_" + mId);
            } else {
                readerPage = new ReaderPage(this);
                readerPage.setElements(links,mId);
                pushPage(readerPage, "detail_" + mId,true);
            }
            Ln.d("CATEGORY"  + categoryIndex);
            Ln.d("FILE"  + pdfFileIndex);
        }

    }

    @Override
    public void onItemDownload(String pdfName){
        // PdfListAdapter calls this after it opens a file's URL, passing the file title.
        logEvent("download_pdf", pdfName, mAlias);
    }


    // ---------------------------- Actionbar ---------------------------- //

    /**
     * Set the actionbar.
     */
    @Override
    public void setupActionbar() {

        // The first level uses the default action bar, the reader gets a two-button bar, and the
        // second level gets one back button labelled with the category name.
        if (LIST_FIRSTLEVEL == getCurrentPage()) {
            super.setupActionbar();
        }else if(DETAIL==getCurrentPage()){
            handleDetailPage();

        }else {
            addBackActionbar(new BaseFragment.IBackListener() {
                @Override
                public void onBack() {
                    // Going back from the second level resets tracking and restores the cached
                    // first-level list.
                    setReverseAnimation();
                    logTrackView();
                    setCurrentPage(LIST_FIRSTLEVEL);
                    cachedPage("list_categories_" + mId);
                }
            }, currentCategoryName);
        }
        // This runs after every action bar setup, whichever level is shown.
        mFilemanager.cleanCache(mId);
    }

    /**
     * Builds a map from action bar button ids to click listeners and sends it with the layout that
     * has two back buttons.
     */
    private void handleDetailPage() {
        Map<Integer, View.OnClickListener> buttons = new HashMap<Integer, View.OnClickListener>();


        buttons.put(R.id.back_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReverseAnimation();
                // Navigation happens only when there is no reader or closeZoom returns false, so a
                // true result keeps the reader on screen.
                if (readerPage == null || !readerPage.closeZoom()) {
                    logTrackView(currentCategoryName,currentCategoryName);
                    // The back button returns to the list that came before the reader, first or
                    // second level.
                    if (getPrevPage() == LIST_FIRSTLEVEL) {
                        setCurrentPage(LIST_FIRSTLEVEL);
                        cachedPage("list_categories_" + mId);
                    } else {
                        setCurrentPage(LIST_SECONDLEVEL);
                        cachedPage("list_files_" + mId);
                    }
                }
            }
        });

        // The second back button jumps to the first level only when the reader was opened from a
        // second-level list.
        if (getPrevPage() == LIST_SECONDLEVEL) {
            buttons.put(R.id.back_back_button, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logTrackView();
                    setReverseAnimation();
                    setCurrentPage(LIST_FIRSTLEVEL);
                    cachedPage("list_categories_" + mId);
                }
            });
        } else {
            // When the reader came from the first level, this button id is mapped to a null
            // listener.
            buttons.put(R.id.back_back_button, null);
        }

        mEventManager.fire(new ChangeActionbarLayout(mTitle, R.layout.actionbar_back_back, buttons));
    }

}
