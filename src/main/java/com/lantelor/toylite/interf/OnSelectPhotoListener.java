/*
 * Single-method callback that is invoked with one String when photo selection ends.
 */
package com.lantelor.toylite.interf;

public interface OnSelectPhotoListener {
    // 照片路径
    void onSelectPhotoEnd(String _photoPath);
}
