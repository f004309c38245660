/*
 * Builds one media detail page from the module's settings and pushes it onto the module. When
 * onCreateView has a container, it takes its inflater from loadSettings and inflates the generic
 * layout. onSettingsLoaded reads the "data" map from the settings and picks a video, panorama or
 * photo page by its "page" value. Every page then gets its title and description from that same
 * data. The module is also the IMultimediaPage that the pages log through, so their views and
 * plays become tracking calls.
 */
package com.elnobex.app.modules.smartphone.multimedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.BaseSmartphoneFragment;
import com.elnobex.app.modules.smartphone.pages.pojo.PagesConverter;
import com.elnobex.app.modules.smartphone.pages.pojo.PagesListPojo;
import com.elnobex.app.modules.smartphone.panorama.pojo.PanoramaPojo;
import com.elnobex.app.ui.core.library.MultimediaDetailPage;
import com.elnobex.app.ui.core.library.PanoramaDetailPage;
import com.elnobex.app.ui.core.library.PhotoDetailPage;
import com.elnobex.app.ui.core.library.VideoDetailPage;
import com.elnobex.app.ui.core.library.interfaces.IMultimediaPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the multimedia page that its data names under "page": "photo" (a page read with
 * PagesConverter), "video" or "panorama".
 */
public class MultimediaModule extends BaseSmartphoneFragment implements IMultimediaPage {

	public MultimediaModule(HashMap<String, Object> module) {
		super(module);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, loadSettings is not called and the plain inflater is used.
		LayoutInflater localInflater = container != null ? loadSettings(inflater, container.getContext()) : inflater;
		return localInflater.inflate(R.layout.module_generic, container, false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onSettingsLoaded(HashMap<String, Object> settings) {
		HashMap<String, Object> data = (HashMap<String, Object>) settings.get("data");
		// Any value but "video" or "panorama", null included, falls through to the photo branch.
		String type = (String) data.get("page");
		MultimediaDetailPage page;
		if ("video".equals(type)) {
			// homeMode is on unless the data holds Boolean.FALSE, so a missing or non-boolean
			// value counts as on.
			VideoDetailPage video = new VideoDetailPage(this, (String) data.get("titleColor"),
					!Boolean.FALSE.equals(data.get("homeMode")));
			video.setVideos((List<String>) data.get("videos"));
			page = video;
		} else if ("panorama".equals(type)) {
			PanoramaPojo pojo = new PanoramaPojo();
			pojo.title = (String) data.get("title");
			pojo.url = (String) data.get("url");
			// Sensors are on only when the data holds Boolean.TRUE, so a missing value leaves them
			// off.
			PanoramaDetailPage panorama = new PanoramaDetailPage(this, Boolean.TRUE.equals(data.get("enableSensors")));
			panorama.setElement(pojo);
			page = panorama;
		} else {
			PagesListPojo pojo = PagesConverter.fromJsonToPojo(data);
			List<String> photos = new ArrayList<String>();
			// Photo URLs keep the order of the images; an image with no "url" adds null.
			for (HashMap<String, Object> image : pojo.images) {
				photos.add((String) image.get("url"));
			}
			PhotoDetailPage photo = new PhotoDetailPage(this);
			photo.setPhotos(photos);
			photo.setTitleColor((String) data.get("titleColor"));
			page = photo;
		}
		// Set after the branch so that each of the three page types gets the same title and
		// description.
		page.setTitleAndContent((String) data.get("title"), (String) data.get("description"));
		// The tag joins the module id to a fixed prefix: an id of "12" gives "multimedia12".
		pushPage(page, "multimedia" + mId);
	}

	@Override
	public void logViewPage(String page) {
		logTrackView(page);
	}

	@Override
	public void logEvent(String event) {
		// Goes to the three-argument overload, which logs the event under the module alias with
		// the category "play".
		logEvent(mAlias, "play", event);
	}
}
