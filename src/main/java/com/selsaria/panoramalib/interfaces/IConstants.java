/*
 * Shared preferences key and default, a field-of-view value and a texture-size cap.
 */
package com.selsaria.panoramalib.interfaces;

public interface IConstants {
    String SHARED_PREFS_TEXTURE_DEF_VALUE = "";
    String SHARED_PREFS_TEXTURE_ID = "SHARED_PREFS_TEXTURE_ID";
    float FIELD_OF_VIEW = 60.0f;
    int MAX_TEXTURE_SIZE = 1024;
}
