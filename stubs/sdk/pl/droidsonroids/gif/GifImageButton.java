// Stand-in for android-gif-drawable's GifImageButton (pl.droidsonroids.gif.GifImageButton): an ImageButton whose
// android:background and android:src given in XML become GifDrawables when they are GIFs.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.io.IOException;

public class GifImageButton extends ImageButton {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageButton(Context context) {
        super(context);
    }

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGifs(attrs);
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyGifs(attrs);
    }

    private void applyGifs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int background = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        if (background != 0) {
            GifDrawable gif = gif(background);
            if (gif != null) {
                setBackground(gif);
            }
        }
        int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0) {
            GifDrawable gif = gif(src);
            if (gif != null) {
                setImageDrawable(gif);
            }
        }
    }

    /** The resource as a GifDrawable, or null when it is no GIF (the view keeps what the framework made of it). */
    private GifDrawable gif(int id) {
        try {
            return new GifDrawable(getResources(), id);
        } catch (IOException | android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }
}
