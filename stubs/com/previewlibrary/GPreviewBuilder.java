/*
 * Stand-in for the image preview library: gathers the items, start index, indicator type and
 * page class into the Intent that starts GPreviewActivity.
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;

/**
 * Setters each put one extra into a single Intent under the KEY_ constants and return the builder
 * for chaining; start only launches that Intent from the stored activity.
 */
public class GPreviewBuilder {
    static final String KEY_DATA = "data";
    static final String KEY_INDEX = "index";
    static final String KEY_TYPE = "type";
    static final String KEY_FRAGMENT = "fragment";

    public enum IndicatorType {
        Number, Dot
    }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(ArrayList<T> data) {
        intent.putParcelableArrayListExtra(KEY_DATA, data);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(KEY_INDEX, index);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> fragmentClass) {
        intent.putExtra(KEY_FRAGMENT, fragmentClass);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
