/*
 * Base fragment for pages shown inside a BaseFragment parent. It holds the parent, the injected
 * app services, and the app's tint and color. Subclasses call inflatePage, which builds a themed
 * inflater through loadSettings. loadSettings in turn runs setup, which reads the tint and color
 * from the application configuration. So mAppTint and mAppColor are only refreshed by an inflate
 * with a non-null container. The inflated page's background comes from the tint's background
 * color.
 */
package com.elnobex.app.ui.core.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.ApplicationService;
import com.elnobex.app.services.FilemanagerService;
import com.elnobex.app.services.MessagesService;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.system.ApplicationPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.utils.compatibility.ViewUtils;
import com.google.inject.Inject;

import roboguice.event.EventManager;
import roboguice.fragment.RoboFragment;

public class BasePage extends RoboFragment {

    public BaseFragment mParent;

    protected Context mContext;

    /**
     * True when running below API 16. Null until the first loadSettings call, then reset on each
     * call.
     */
    protected Boolean prev16SdkVersion;

    protected String mAppTint;

    protected int mAppColor;

    @Inject
    protected ApplicationService mApplicationService;

    @Inject
    protected MessagesService mMessages;

    @Inject
    protected FilemanagerService mFileManager;

    @Inject
    protected EventManager mEventManager;

    @Inject
    protected SettingsService mSettings;

    /**
     * The two tint names, shared by every page instance.
     */
    protected static String dark = "dark", light = "light";

    /**
     * Static, so a single value is shared by every page instance and every subclass.
     */
    protected static String mId;

    public BasePage(BaseFragment parent) {
        mParent = parent;
        mContext = getActivity();
    }

    protected LayoutInflater loadSettings(LayoutInflater inflater, Context parentContext) {

        // themed context
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Black_NoTitleBar);

        // Recomputed on every call, before the themed inflater is built.
        prev16SdkVersion = Build.VERSION.SDK_INT < 16;

        // inflater bound to the themed context
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // Tint and color are read before the inflater is returned, so inflatePage can use mAppTint
        // right after.
        setup();

        return localInflater;
    }

    /**
     * Color.parseColor throws IllegalArgumentException when the configured color string is not a
     * valid color.
     */
    protected void setup() {
        // Settings
        ApplicationPojo appc = mApplicationService.getAppConfiguration();
        
        // Tint
        mAppTint = appc.styles.tint;

        // App Color
        mAppColor = Color.parseColor(appc.styles.color);
    }

    /**
     * Inflates the page's layout with the settings-aware inflater, on the tint's background.
     */
    protected View inflatePage(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        // With a null container the caller's inflater is used unchanged and setup is skipped, so
        // tint and color keep their earlier values.
        LayoutInflater localInflater = container != null ? loadSettings(inflater, container.getContext()) : inflater;
        View page = localInflater.inflate(layoutRes, container, false);
        // The background follows the current tint, looked up through the settings service.
        page.setBackgroundColor(mSettings.getTintValue(mAppTint, TintThemeParam.BACKGROUND_COLOR));
        return page;
    }

    protected void setBackground(View v, Drawable background) {
        ViewUtils.setBackgroundCompat(v, background);
    }
}
