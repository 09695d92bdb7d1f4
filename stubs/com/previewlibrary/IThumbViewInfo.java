/*
 * Stand-in for the image preview library: one item of a preview, carried in the Intent that
 * starts GPreviewActivity.
 */
package com.previewlibrary;

import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();
}
