// Stand-in for the photopicker's intent (com.foamtrace.photopicker.intent.PhotoPickerIntent): opens the stand-in
// picker screen, PhotoPickerActivity (which picks one image and has no camera, so both settings are only carried).
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.SelectModel;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra("select_count_mode", model.name());
    }

    public void setShowCarema(boolean show) {
        putExtra("show_camera", show);
    }
}
