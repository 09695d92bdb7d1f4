/*
 * Adapts Glide to the preview library's IZoomMediaLoader interface. TestModule registers it
 * through ZoomMediaLoader before starting a gallery. The library calls displayImage or
 * displayGifImage for each page, passing a MySimpleTarget that must learn whether the load
 * succeeded. Every request is bound to the page Fragment through Glide.with, so the request
 * follows that fragment's lifecycle. clearMemory and onStop let the library release memory and
 * pause loading.
 */
package com.selravel.imagevideo.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;
import com.selravel.imagevideo.R;

public class GlideMediaLoader implements IZoomMediaLoader {

    @Override
    public void clearMemory(Context context) {
        // Clears Glide's whole in-memory cache for the app, not just the gallery images.
        Glide.get(context).clearMemory();
    }

    @Override
    public void displayGifImage(@NonNull Fragment context, @NonNull String url, @NonNull ImageView imageView, @NonNull final MySimpleTarget simpleTarget) {
        // Glide puts the animated drawable into imageView itself; the listener only reports the
        // outcome to the library.
        Glide.with(context)
                .asGif()
                .load(url)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // The GlideException is dropped, and the library receives no drawable.
                        simpleTarget.onLoadFailed(null);
                        // Returning false lets Glide continue its normal handling of the target
                        // instead of treating the event as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String path, @NonNull final ImageView imageView, @NonNull final MySimpleTarget simpleTarget) {
        // Still images are decoded as a Bitmap, scaled to fit inside the view, and replaced by
        // ic_default_image if the load fails.
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap()
                .load(path)
                .error(R.drawable.ic_default_image)
                .fitCenter();
        // A no-size CustomTarget asks Glide for the original image size. The bitmap is then set by
        // hand, so the library is notified before the picture appears.
        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                simpleTarget.onResourceReady();
                imageView.setImageBitmap(resource);
            }

            // A failed load hands the error image to the library, which shows it.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                simpleTarget.onLoadFailed(errorDrawable);
            }

            // When Glide clears this target, the library receives the placeholder through the same
            // failure callback.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                simpleTarget.onLoadFailed(placeholder);
                super.onLoadFailed(placeholder);
            }
        });
    }

    @Override
    public void onStop(@NonNull Fragment context) {
        // Pauses Glide requests tied to this fragment.
        Glide.with(context).onStop();
    }
}
