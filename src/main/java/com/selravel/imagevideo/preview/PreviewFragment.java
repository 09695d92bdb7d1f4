/*
 * Page fragment used by the preview gallery for each picture, chosen through setUserFragment.
 * After the base class builds the page, onViewCreated adds two gestures. A long press opens a
 * bottom popup whose save button calls saveImage. A tap closes the gallery through the hosting
 * GPreviewActivity. saveImage writes whatever drawable the page's imageView holds into the shared
 * image collection as a JPEG. That drawable comes from GlideMediaLoader.
 */
package com.selravel.imagevideo.preview;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.view.BasePhotoFragment;
import com.selravel.imagevideo.R;
import com.selravel.imagevideo.util.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;

import uk.co.senab2.photoview2.PhotoViewAttacher;

public class PreviewFragment extends BasePhotoFragment {

    /**
     * A new popup is built on each long press. The pressed view serves only as the anchor that
     * supplies the window for showAtLocation.
     */
    private void showSaveMenu(View view) {
        View popupView = View.inflate(getContext(), R.layout.popwindow, null);
        // true makes the popup focusable so a tap outside or back closes it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions; transparent keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Gravity.BOTTOM with zero offsets docks the full-width menu to the bottom edge of the
        // window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);

        Button saveImg = popupView.findViewById(R.id.popwin_save_img);
        Button cancelImg = popupView.findViewById(R.id.popwin_cancel_img);

        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the picture on this page, held in the base class's imageView field. The
                // boolean result is ignored, and the menu closes whether or not the save worked.
                PreviewFragment.saveImage(imageView);
                popupWindow.dismiss();
            }
        });

        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 保存imageView图片文件
     */
    public static boolean saveImage(ImageView imageView) {
        // Returns false with no picture, when the content resolver gives no Uri, or on an
        // IOException from the stream; only IOException is caught.
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return false;
            }
            // 创建图像元数据
            ContentValues metadata = new ContentValues();
            // Only the MIME type is set; the MediaStore fills in the other columns for the new
            // entry.
            metadata.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // 创建文件
            Uri imageUri = imageView.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, metadata);
            if (imageUri == null) {
                return false;
            }
            OutputStream outputStream = imageView.getContext().getContentResolver().openOutputStream(imageUri);
            // A GIF, as set by GlideMediaLoader.displayGifImage, is saved as its first frame; any
            // other picture is a BitmapDrawable, as set by displayImage or its error image.
            Bitmap sourceBitmap = drawable instanceof GifDrawable ? ((GifDrawable) drawable).getFirstFrame()
                    : ((BitmapDrawable)drawable).getBitmap();
            // Quality 100 is the highest JPEG setting.
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // 关闭输出流
            outputStream.flush();
            outputStream.close();
            // 通知系统相册有新文件插入
            imageView.getContext().sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", imageUri));
            // Only a successful save shows a toast; every false return is silent.
            ToastUtils.show("保存成功");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives ToastUtils the application context that saveImage's toast relies on; this runs for
        // every page before any long press.
        ToastUtils.setContext(getActivity().getApplication());

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveMenu(v);
                // Returning true consumes the long press, so no further click handling follows it.
                return true;
            }
        });

        // Read from the fragment arguments; Bundle.getBoolean yields false when the key is absent,
        // which selects photo-only taps.
        boolean showSingleTap = getArguments().getBoolean("isSingleFling");
        if (showSingleTap) {
            // 单击视图关闭预览
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) { }
            });
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((GPreviewActivity)(getActivity())).transformOut();
                }
            });
        } else {
            // 单击图片关闭预览
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ((GPreviewActivity)(getActivity())).transformOut();
                }

                // Taps outside the photo's bounds leave the gallery open.
                @Override
                public void onOutsidePhotoTap() { }
            });
        }
    }

}
