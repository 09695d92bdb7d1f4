/*
 * Stand-in for the image preview library's photo view: the tap listener types that PhotoView
 * calls.
 */
package uk.co.senab2.photoview2;

import android.view.View;

public final class PhotoViewAttacher {
    private PhotoViewAttacher() {
    }

    /**
     * Any tap on the view, with its position in the view.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * A tap on the picture, with its position as a fraction of the picture's width and height,
     * or a tap beside it.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
