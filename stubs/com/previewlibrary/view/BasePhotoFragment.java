/*
 * Stand-in for the image preview library: one page of the preview. Its imageView exists before
 * onViewCreated, which loads the page's item through ZoomMediaLoader's loader; a spinner shows
 * until the loader answers.
 */
package com.previewlibrary.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.previewlibrary.IThumbViewInfo;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import uk.co.senab2.photoview2.PhotoView;

/**
 * newInstance builds the page class by reflection, turns any failure into
 * IllegalArgumentException, and stores the item in the arguments. A URL ending in .gif, in any
 * case, goes to displayGifImage. ZoomMediaLoader.init must have run before a page's view is
 * created or stopped.
 */
public class BasePhotoFragment extends Fragment {
    private static final String KEY_ITEM = "item";

    protected PhotoView imageView;
    private ProgressBar loading;

    public static BasePhotoFragment newInstance(Class<? extends BasePhotoFragment> fragmentClass,
                                                IThumbViewInfo item) {
        BasePhotoFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + fragmentClass, e);
        }
        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        imageView = new PhotoView(requireContext());
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        loading = new ProgressBar(requireContext());
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IThumbViewInfo item = requireArguments().getParcelable(KEY_ITEM);
        MySimpleTarget target = new MySimpleTarget() {
            @Override
            public void onResourceReady() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                loading.setVisibility(View.GONE);
                imageView.setImageDrawable(errorDrawable);
            }
        };
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (item.getUrl().toLowerCase().endsWith(".gif")) {
            loader.displayGifImage(this, item.getUrl(), imageView, target);
        } else {
            loader.displayImage(this, item.getUrl(), imageView, target);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ZoomMediaLoader.getInstance().getLoader().onStop(this);
    }
}
