/*
 * Renders square cube faces from an ARGB_8888 panorama through a native routine, and separately
 * holds six finished face bitmaps for lookup. The static getFace allocates the output bitmap and
 * buildFace fills it in native code; the instance getFace only returns what the constructor
 * stored.
 */
package com.selsaria.panoramalib.builder;

import android.graphics.Bitmap;

public class CubeBuilderNative {
    /** Constants */
    public static final String LOG_TAG = CubeBuilderNative.class.getSimpleName();
    
    private Bitmap mFront;
    private Bitmap mBack;
    private Bitmap mTop;
    private Bitmap mBottom;
    private Bitmap mLeft;
    private Bitmap mRight;
   
    
    static {
        // Runs when the class is first initialized, before buildFace can be called; if the library
        // cannot be loaded, class initialization fails.
        System.loadLibrary("cubebuilder-jni");
    }

    public CubeBuilderNative(Bitmap front, Bitmap back, Bitmap top, Bitmap bottom, Bitmap left, Bitmap right) {
        mFront = front;
        mBack = back;
        mTop = top;
        mBottom = bottom;
        mLeft = left;
        mRight = right;
    }
    
    public Bitmap getFace(Faces face) {
        Bitmap bmp = null;
        
        switch (face) {
            case front:
                bmp = mFront;
                break;

            case back:
                bmp = mBack;
                break;

            case left:
                bmp = mLeft;
                break;

            case right:
                bmp = mRight;
                break;

            case top:
                bmp = mTop;
                break;

            case bottom:
                bmp = mBottom;
                break;

            default:
                break;
        }

        return bmp;
    }
    
    public static Bitmap getFace(Bitmap pano, Faces face, int widthTexture) {
    	Bitmap faceBmp = null;
    	
    	// Any other pixel configuration returns null without reaching native code.
    	if (pano.getConfig() != Bitmap.Config.ARGB_8888)
    		return faceBmp;
    	
    	faceBmp = Bitmap.createBitmap(widthTexture, widthTexture, Bitmap.Config.ARGB_8888);
    	// The face reaches native code as its ordinal, so the enum order fixes the index: front 0,
    	// back 1, top 2, bottom 3, left 4, right 5.
    	buildFace(pano, faceBmp, face.ordinal());
    	
        return faceBmp;
    }
    
    private native static void buildFace(Bitmap pano, Bitmap faceBmp, int faceIndex);
    
    public enum Faces { front, back, top, bottom, left, right }
}
