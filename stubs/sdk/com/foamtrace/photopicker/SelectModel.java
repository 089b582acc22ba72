// Stand-in for the photopicker's selection mode (com.foamtrace.photopicker.SelectModel).
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE
}
