/*
 * Stand-in for the image preview library's photo view: an ImageView that shows its picture
 * fitted to the view and reports taps (PhotoViewAttacher's listeners) and long presses.
 */
package uk.co.senab2.photoview2;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Unlike the library's PhotoView, this stub never zooms or pans and stays FIT_CENTER. A confirmed
 * single tap reports view coordinates, then fractions of the drawn picture, found through the
 * image matrix plus padding.
 */
public class PhotoView extends ImageView {
    private final GestureDetector detector;
    private PhotoViewAttacher.OnViewTapListener viewTapListener;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
        if (photoTapListener == null) {
            return;
        }
        Drawable drawable = getDrawable();
        RectF picture = null;
        if (drawable != null) {
            picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(picture);
            picture.offset(getPaddingLeft(), getPaddingTop());
        }
        if (picture != null && picture.contains(x, y)) {
            photoTapListener.onPhotoTap(this, (x - picture.left) / picture.width(), (y - picture.top) / picture.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
    }
}
