// Stand-in for PhotoPicker (com.lidong.photopicker): one photo or several.
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
