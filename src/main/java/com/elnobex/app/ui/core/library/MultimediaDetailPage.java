/*
 * Base for the video, panorama and photo pages, which show a title and an HTML description beside
 * their media. onCreateView inflates the subclass's layout, finds the wrapper, title and
 * description views, and then calls setupUI and updateUI. onDestroyView calls destroyUI before the
 * base teardown. Values set through setTitleAndContent before the view exists appear when it is
 * created; values set after need another call to updateUI.
 */
package com.elnobex.app.ui.core.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.ui.core.library.richtext.RichTextView;

/**
 * A page that shows a title and an HTML description beside its media; subclasses set up and
 * refresh the media.
 */
public abstract class MultimediaDetailPage extends BasePage {

	protected View mPage;
	protected View mWrapper;
	protected TextView mTitle;
	protected RichTextView mDescriptionWebView;

	protected String title;
	protected String content;

	private final int mLayoutRes;

	public MultimediaDetailPage(BaseFragment parent, int layoutRes) {
		super(parent);
		// The page takes its parent module's id.
		mId = parent.mId;
		mLayoutRes = layoutRes;
	}

	/**
	 * The title and the HTML description that the page shows.
	 */
	public void setTitleAndContent(String title, String content) {
		this.title = title;
		this.content = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater localInflater = container != null ? loadSettings(inflater, container.getContext()) : inflater;
		mPage = localInflater.inflate(mLayoutRes, container, false);
		mWrapper = mPage.findViewById(R.id.wrapper);
		mTitle = (TextView) mPage.findViewById(R.id.title);
		mDescriptionWebView = (RichTextView) mPage.findViewById(R.id.description);
		// setupUI runs before updateUI so the subclass's media views are ready when the page is
		// refreshed.
		setupUI();
		updateUI();
		return mPage;
	}

	@Override
	public void onDestroyView() {
		// destroyUI runs before the base teardown, while the subclass's views still exist.
		destroyUI();
		super.onDestroyView();
	}

	protected abstract void setupUI();

	protected abstract void destroyUI();

	/**
	 * Needs the views from onCreateView; called any earlier, mTitle is null.
	 */
	public void updateUI() {
		mTitle.setText(title);
		mTitle.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
		// A null content leaves the description as it was.
		if (content != null) {
			mDescriptionWebView.setText(content);
		}
	}
}
