package com.elnobex.app.modules;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.elnobex.app.R;
import com.elnobex.app.services.ApplicationService;
import com.elnobex.app.services.FilemanagerService;
import com.elnobex.app.services.TrackingService;
import com.elnobex.app.services.events.OpenDrawerEvent;
import com.elnobex.app.services.events.actionbar.ChangeActionbarLayout;
import com.elnobex.app.services.system.ApplicationPojo;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;

/**
 * Parent of every module: built from its entry in application.json, it shows its pages in its
 * pageContainer, keeps each under a tag, and sets the action bar after each page change.
 */
public abstract class BaseFragment extends RoboFragment {

	public interface IBackListener {
		void onBack();
	}

	public String mId;
	protected String mTitle;
	protected String mAlias;
	protected HashMap<String, Object> mSettings;
	protected String mAppTint;
	protected int mAppColor;

	/**
	 * Tag of the page on screen.
	 */
	public String currentPage;

	@Inject
	protected EventManager mEventManager;
	@Inject
	protected ApplicationService mApplicationService;
	@Inject
	protected FilemanagerService mFilemanager;
	@Inject
	protected TrackingService mTracking;

	private final HashMap<String, Fragment> mPages = new HashMap<String, Fragment>();
	private int mCurrentPage;
	private int mPrevPage;
	private boolean mReverseAnimation;

	public BaseFragment(HashMap<String, Object> module) {
		mSettings = module;
		mId = String.valueOf(module.get("id"));
		mTitle = (String) module.get("title");
		mAlias = (String) module.get("alias");
	}

	/**
	 * Returns an inflater bound to a black, no-title theme, then loads the app tint and color.
	 */
	protected LayoutInflater loadSettings(LayoutInflater inflater, Context parentContext) {
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Black_NoTitleBar);
		ApplicationPojo appc = mApplicationService.getAppConfiguration();
		mAppTint = appc.styles.tint;
		mAppColor = Color.parseColor(appc.styles.color);
		return inflater.cloneInContext(contextThemeWrapper);
	}

	/**
	 * Called once the module's view exists, with mSettings.
	 */
	protected abstract void onSettingsLoaded(HashMap<String, Object> settings);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onSettingsLoaded(mSettings);
		setupActionbar();
	}

	public void pushPage(Fragment page, String tag) {
		pushPage(page, tag, false);
	}

	/**
	 * Shows the page and keeps it under its tag; with replaceCached a page kept under the same
	 * tag is removed first.
	 */
	public void pushPage(Fragment page, String tag, boolean replaceCached) {
		FragmentTransaction transaction = beginPageTransaction();
		Fragment old = mPages.get(tag);
		if (replaceCached && old != null) {
			transaction.remove(old);
		}
		transaction.add(R.id.pageContainer, page, tag);
		mPages.put(tag, page);
		commitPage(transaction, tag);
	}

	/**
	 * Shows the page kept under the tag and returns true, or returns false when there is none.
	 */
	public boolean cachedPage(String tag) {
		Fragment page = mPages.get(tag);
		if (page == null) {
			return false;
		}
		FragmentTransaction transaction = beginPageTransaction();
		transaction.show(page);
		commitPage(transaction, tag);
		return true;
	}

	private FragmentTransaction beginPageTransaction() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setTransition(mReverseAnimation ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
				: FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mReverseAnimation = false;
		Fragment shown = currentPage == null ? null : mPages.get(currentPage);
		if (shown != null) {
			transaction.hide(shown);
		}
		return transaction;
	}

	private void commitPage(FragmentTransaction transaction, String tag) {
		transaction.commit();
		getChildFragmentManager().executePendingTransactions();
		currentPage = tag;
		setupActionbar();
	}

	public void setCurrentPage(int page) {
		if (page != mCurrentPage) {
			mPrevPage = mCurrentPage;
			mCurrentPage = page;
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getPrevPage() {
		return mPrevPage;
	}

	/**
	 * The next page change animates backwards.
	 */
	public void setReverseAnimation() {
		mReverseAnimation = true;
	}

	/**
	 * The module title with the drawer button.
	 */
	public void setupActionbar() {
		setupActionbar(mTitle);
	}

	public void setupActionbar(String title) {
		Map<Integer, View.OnClickListener> actions = new HashMap<Integer, View.OnClickListener>();
		actions.put(R.id.drawer_button, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEventManager.fire(new OpenDrawerEvent());
			}
		});
		mEventManager.fire(new ChangeActionbarLayout(title, R.layout.actionbar_generic, actions));
	}

	public void addBackActionbar(IBackListener listener) {
		addBackActionbar(listener, mTitle);
	}

	public void addBackActionbar(final IBackListener listener, String title) {
		Map<Integer, View.OnClickListener> actions = new HashMap<Integer, View.OnClickListener>();
		actions.put(R.id.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onBack();
			}
		});
		mEventManager.fire(new ChangeActionbarLayout(title, R.layout.actionbar_back, actions));
	}

	public void logTrackView() {
		logTrackView(mTitle);
	}

	public void logTrackView(String page) {
		logTrackView(page, mAlias);
	}

	public void logTrackView(String page, String section) {
		mTracking.onEvent("visualizzazione", page, section);
	}

	public void logEvent(String category, String action, String label) {
		mTracking.onEvent(category, action, label);
	}
}
