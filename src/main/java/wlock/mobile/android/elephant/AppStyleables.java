package wlock.mobile.android.elephant;

/**
 * Styleable attribute arrays of the app's own views. Each holds the one attribute, at index 0,
 * that names a font file under assets/.
 */
public final class AppStyleables {

    public static final int[] TypefacedTextView = { R.attr.typefaceAsset };

    public static final int[] TypefacedToggleButton = { R.attr.typefaceAsset };

    private AppStyleables() {
    }
}
