/*
 * Shows either a list of virtual tours or a single tour page, built from the module settings.
 * onCreateView only inflates a generic container. Once onSettingsLoaded gets the "data" map, it
 * converts it to a TourListPojo and opens the detail page when there is exactly one item,
 * otherwise the list. Selecting a list item opens the detail page. The page constant set before
 * each push decides in setupActionbar whether a titled bar or a back bar is shown, and pages are
 * cached under keys ending in mId.
 */
package com.elnobex.app.modules.smartphone.virtualtour;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.BaseSmartphoneFragment;
import com.elnobex.app.modules.smartphone.virtualtour.page.TourDetailPage;
import com.elnobex.app.modules.smartphone.virtualtour.pojo.TourListPojo;
import com.elnobex.app.modules.smartphone.virtualtour.pojo.TourPojo;
import com.elnobex.app.modules.smartphone.virtualtour.pojo.VirtualTourConverter;
import com.elnobex.app.ui.core.library.ListPage;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;
import com.elnobex.app.ui.core.library.interfaces.IListPageModule;

import java.util.HashMap;

import roboguice.util.Ln;

public class VirtualTourModule extends BaseSmartphoneFragment implements IListPageModule {
	
	/**
	 * Values passed to setCurrentPage; SINGLE_PAGE is the detail page reached without a list, so
	 * setupActionbar gives it the titled bar rather than a back button.
	 */
	private static final int LIST_PAGE = 0;
	private static final int DETAIL = 1;
	private static final int SINGLE_PAGE = 2;
	
	private View mModuleview;
	private TourListPojo mList;
	private Context mContext;
	/**
	 * Kept so that a cached detail page can be refreshed through updateUI instead of being
	 * rebuilt.
	 */
	private TourDetailPage detail;
	
	public VirtualTourModule(HashMap<String, Object> module) {
		super(module);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to the hosting activity when onCreateView gets no container.
		mContext = container != null ? container.getContext() : getActivity();
		
		LayoutInflater localInflater;
		
		if (container != null) {
			localInflater = loadSettings(inflater, container.getContext());
		} else {
			localInflater = inflater;
		}
		mModuleview = localInflater.inflate(R.layout.module_generic, container, false);
		return  mModuleview;
	}
	
	@Override
	protected void onSettingsLoaded(HashMap<String, Object> settings) {
		HashMap<String, Object> data = (HashMap<String, Object>) settings.get("data");
		mList = VirtualTourConverter.fromJsonToPojo(data);
		// mostrare il singolo se c'è solo un elemento nella lista altrimenti mostra la lista
		if (mList.items.size() == 1) {
			// A list of zero items also takes the list path, since only a size of exactly 1 comes
			// here.
			showSinglePage(mList.items.get(0));
		} else {
			showList();
		}
	}
	
	protected void showList() {
		setCurrentPage(LIST_PAGE);
		// A new ListPage is built and pushed only when cachedPage returns false for this key.
		if (!cachedPage("list" + mId)) {
			ListPage page = new ListPage(this);
			page.setElements(mList.items);
			pushPage(page, "list" + mId);
		}
	}
	
	@Override
	public void onItemSelected(String parentId, ListPojo item, int position) {
		logTrackView(item.title);
		// The cast relies on the list entries being the TourPojo items that showList passed to the
		// ListPage.
		TourPojo virtualPojo = (TourPojo) item;
		Ln.d("@@"+virtualPojo.latitude);
		Ln.d("@@"+virtualPojo.panoramaid);
		setCurrentPage(DETAIL);
		// The list selection and the single view share the "details" key, so both reuse one
		// TourDetailPage; a later selection only swaps its tour through updateUI.
		if (!cachedPage("details" + mId)) {
		    detail = new TourDetailPage(this, virtualPojo);
			pushPage(detail, "details" + mId);
		} else {
			detail.updateUI(virtualPojo);
		}
	}
	
	public void showSinglePage(TourPojo item) {
		logTrackView(item.title);
		setCurrentPage(SINGLE_PAGE);
		if (!cachedPage("details" + mId)) {
			detail = new TourDetailPage(this, item);
			pushPage(detail, "details" + mId);
		} else {
			detail.updateUI(item);
		}
	}
	
	@Override
	public void setupActionbar() {
		
		// The list and single views get the titled action bar and a view log; DETAIL gets a back
		// bar instead.
		if(this.getCurrentPage() == LIST_PAGE || SINGLE_PAGE == this.getCurrentPage() ){
			super.setupActionbar(mTitle);
			logTrackView();
		}
		if(DETAIL == this.getCurrentPage()){
			
			addBackActionbar( new BaseFragment.IBackListener(){
				
				

				@Override
				public void onBack() {
					// The page is set to LIST_PAGE before the list is recalled, so the next action
					// bar setup takes the titled branch.
					setReverseAnimation();
					setCurrentPage(LIST_PAGE);
					cachedPage("list" +mId);
				}});
			
			
		}
	}

}
