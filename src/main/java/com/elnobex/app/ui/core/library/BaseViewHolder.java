package com.elnobex.app.ui.core.library;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dispatches a global layout pass on every View field of the holder.
 */
public class BaseViewHolder {
    /**
     * Scans only fields declared by the concrete class, not inherited ones. Any exception ends the
     * whole pass and is only printed.
     */
    public void reset() {
        try {

            Field[] fields = getClass().getDeclaredFields();

            for (Field f : fields) {
                // The holders are private classes of their adapters.
                f.setAccessible(true);
                // Null fields fail isInstance and are skipped.
                if (View.class.isInstance(f.get(this))) {

                    Class<?> owner = View.class;

                    Method getViewTreeObserver = owner.getMethod("getViewTreeObserver");

                    ViewTreeObserver vto = (ViewTreeObserver) getViewTreeObserver.invoke(f.get(this));

                    vto.dispatchOnGlobalLayout();
                }
            }
        } catch (Exception e) {

        	e.printStackTrace();
		}
    }
}
