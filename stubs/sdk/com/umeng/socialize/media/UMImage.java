// Stand-in for UMeng share's image (com.umeng.socialize.media.UMImage): made from a drawable resource or a local file;
// the share stand-in sends nothing, so it keeps neither.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, File file) {
    }
}
