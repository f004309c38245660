/*
 * Holds six cube-face bitmaps and returns one per face, keyed by the enum in CubeBuilderNative; no
 * native library is loaded here and no face is rendered.
 */
package com.selsaria.panoramalib.builder;

import android.graphics.Bitmap;

public class CubeBuilder {

    private Bitmap mFront;
    private Bitmap mBack;
    private Bitmap mTop;
    private Bitmap mBottom;
    private Bitmap mLeft;
    private Bitmap mRight;

    public CubeBuilder(Bitmap front, Bitmap back, Bitmap top, Bitmap bottom, Bitmap left, Bitmap right) {
        mFront = front;
        mBack = back;
        mTop = top;
        mBottom = bottom;
        mLeft = left;
        mRight = right;
    }

    /**
     * Each Faces value maps to one stored bitmap; a null face throws NullPointerException at the
     * switch, and a face given null in the constructor comes back null.
     */
    public Bitmap getFace(CubeBuilderNative.Faces face) {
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
}
