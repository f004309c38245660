/*
 * Lets the user pick one option of a select field. setData fills the list and appends the
 * free-text option last, and onCreateView checks the earlier choice or the default position.
 * Tapping a row changes selectedItem and shows the free-text box only for that option. Confirming
 * stores any typed text in the free-text option and passes the choice to the listener set with
 * setListener.
 */
package com.elnobex.app.modules.smartphone.form.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.form.adapters.CheckedArrayAdapter;
import com.elnobex.app.modules.smartphone.form.listener.FormListenerResponse;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.BasePage;

import java.util.ArrayList;

/**
 * The options of a select field, the current one checked; a free-text option shows a box to type
 * its value. Confirming hands the chosen option to the listener.
 */
public class ListOptionsPage extends BasePage {

	/**
	 * The chosen option; when it is not null before the view is built, it decides which row is
	 * checked.
	 */
	public OptionsPojo selectedItem;

	private final OptionsPojo mFreeText;
	private final ArrayList<OptionsPojo> mOptions = new ArrayList<OptionsPojo>();
	private String mConfirmLabel;
	private int mDefaultValuePosition = -1;
	private FormListenerResponse mListener;
	private ListView mListView;
	private EditText mFreeTextInput;

	public ListOptionsPage(String id, BaseFragment parent, OptionsPojo selected, OptionsPojo freeText) {
		super(parent);
		mId = id;
		selectedItem = selected;
		mFreeText = freeText;
	}

	public void setListener(FormListenerResponse listener) {
		mListener = listener;
	}

	public void setData(ArrayList<OptionsPojo> options, String confirmLabel) {
		mOptions.clear();
		// Copied so that the free-text option can be appended without changing the caller's list.
		mOptions.addAll(options);
		if (mFreeText != null) {
			mOptions.add(mFreeText);
		}
		mConfirmLabel = confirmLabel;
	}

	/**
	 * The option checked when none was chosen before; -1 checks none.
	 */
	public void setDefaultValuePosition(int position) {
		mDefaultValuePosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflatePage(inflater, container, R.layout.module_form_list_options_page);
		mListView = (ListView) page.findViewById(R.id.module_form_listview);
		mFreeTextInput = (EditText) page.findViewById(R.id.module_form_free_text);
		mFreeTextInput.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		Button confirm = (Button) page.findViewById(R.id.module_form_button);
		confirm.setText(mConfirmLabel);
		confirm.setBackgroundColor(mAppColor);

		mListView.setAdapter(new CheckedArrayAdapter(page.getContext(), R.layout.module_form_custom_list_item,
				mOptions, mAppTint, mFreeText));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A prior choice is found with indexOf and wins over the default; if it is not in the
		// list, the result is -1 and no row is checked. Example: with no prior choice and default
		// 0, the first option is checked and becomes selectedItem.
		int checked = selectedItem != null ? mOptions.indexOf(selectedItem) : mDefaultValuePosition;
		if (checked >= 0) {
			selectedItem = mOptions.get(checked);
			mListView.setItemChecked(checked, true);
		}
		if (mFreeText != null) {
			// Shows the earlier typed text, so reopening the page keeps it.
			mFreeTextInput.setText(mFreeText.value);
		}
		showFreeText();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				selectedItem = mOptions.get(position);
				showFreeText();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a choice, confirm does nothing; setListener must have been called before
				// a choice is confirmed.
				if (selectedItem != null) {
					if (selectedItem == mFreeText) {
						// Typed text is stored only when the free-text option is the one
						// confirmed.
						mFreeText.value = mFreeTextInput.getText().toString();
					}
					mListener.onCallback(selectedItem);
				}
			}
		});
		return page;
	}

	private void showFreeText() {
		mFreeTextInput.setVisibility(selectedItem != null && selectedItem == mFreeText ? View.VISIBLE : View.GONE);
	}
}
