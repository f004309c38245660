/*
 * Hosts the app's modules. It reads the module list from the application configuration, fills the
 * drawer with their titles and shows one module at a time in the module container, built by
 * reflection from its "class" entry. Picking a drawer row closes the drawer and shows that module.
 * The position on screen is saved and restored when the activity is recreated. The modules fire
 * events that this activity observes to rebuild the action bar or open the drawer.
 */
package com.elnobex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnobex.app.services.ApplicationService;
import com.elnobex.app.services.events.OpenDrawerEvent;
import com.elnobex.app.services.events.actionbar.ChangeActionbarLayout;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboFragmentActivity;
import roboguice.event.Observes;

/**
 * The start: shows the modules of the app configuration, the first one at start and the others
 * when they are picked in the drawer.
 */
public class MainActivity extends RoboFragmentActivity {

	private static final String STATE_POSITION = "position";

	@Inject
	protected ApplicationService mApplicationService;

	/**
	 * Configuration entries in drawer order; a drawer row's position indexes this list directly.
	 */
	private List<HashMap<String, Object>> mModules;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ViewGroup mActionbarContainer;
	/**
	 * Index of the module on screen; showModule writes it and onSaveInstanceState saves it.
	 */
	private int mPosition;

	/**
	 * The fragment manager gets no saved state: the modules have no empty constructor, so the
	 * module on screen is rebuilt from its entry in the configuration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		mActionbarContainer = (ViewGroup) findViewById(R.id.actionbar_container);

		mModules = mApplicationService.getAppConfiguration().modules;
		List<String> titles = new ArrayList<String>();
		for (HashMap<String, Object> module : mModules) {
			titles.add((String) module.get("title"));
		}
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_item, titles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerList);
				showModule(position);
			}
		});

		// Starts with the first module, or with the one saved before recreation; getInt gives 0 if
		// the key is missing.
		showModule(savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_POSITION));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPosition);
	}

	/**
	 * Creates the module by its class name with its (HashMap) constructor and shows it.
	 */
	protected void showModule(int position) {
		mPosition = position;
		HashMap<String, Object> module = mModules.get(position);
		Fragment fragment;
		try {
			// The class named by "class" must be a Fragment with a public constructor taking a
			// HashMap; any failure here, including a missing class, ends in the
			// IllegalStateException below.
			fragment = (Fragment) Class.forName((String) module.get("class")).getConstructor(HashMap.class)
					.newInstance(module);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create module " + module.get("class"), e);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.module_container, fragment).commit();
	}

	public void onChangeActionbarLayout(@Observes ChangeActionbarLayout event) {
		// Removes the previous bar, so each event replaces it instead of stacking layouts.
		mActionbarContainer.removeAllViews();
		View actionbar = getLayoutInflater().inflate(event.mLayoutRes, mActionbarContainer, true);
		TextView title = (TextView) actionbar.findViewById(R.id.actionbar_title);
		if (title != null) {
			title.setText(event.mTitle);
		}
		for (Map.Entry<Integer, View.OnClickListener> action : event.mActions.entrySet()) {
			View view = actionbar.findViewById(action.getKey());
			if (view != null) {
				view.setOnClickListener(action.getValue());
				// A null listener hides that button, so an event can drop an action that the
				// layout contains.
				view.setVisibility(action.getValue() == null ? View.GONE : View.VISIBLE);
			}
		}
	}

	public void onOpenDrawer(@Observes OpenDrawerEvent event) {
		mDrawerLayout.openDrawer(mDrawerList);
	}
}
