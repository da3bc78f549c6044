/*
 * A TextView that, when built with an AttributeSet, reads a font asset path from the first entry
 * of its styled attributes and, if one is given, replaces its typeface with one created from that
 * asset.
 */
package wlock.mobile.android.elephant.appnodes.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import wlock.mobile.android.elephant.AppStyleables;

/**
 * A TextView that loads its Typeface from a font asset named in its styled attributes.
 */
public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    /**
     * Built from code with no attributes, so no custom typeface is applied.
     */
    public TypefacedTextView(Context context) {
        super(context);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        // Asset loading is skipped while a layout editor renders the view.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.TypefacedTextView);
            String assetName = a.getString(0);
            // The name is read before recycle because the TypedArray must not be used afterwards.
            a.recycle();
            if (assetName != null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), assetName));
            }
        }
    }

}
