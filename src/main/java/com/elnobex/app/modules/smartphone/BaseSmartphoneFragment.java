package com.elnobex.app.modules.smartphone;

import com.elnobex.app.modules.BaseFragment;

import java.util.HashMap;

/**
 * Parent of the modules shown on a smartphone.
 */
public abstract class BaseSmartphoneFragment extends BaseFragment {

	public BaseSmartphoneFragment(HashMap<String, Object> module) {
		super(module);
	}
}
