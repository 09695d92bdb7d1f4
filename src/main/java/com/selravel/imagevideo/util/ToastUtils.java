/*
 * Shows toasts through one stored Application context and cancels the previous toast before
 * showing the next, so messages replace each other rather than queue. setContext must be called
 * before show, or checkContext throws.
 */
package com.selravel.imagevideo.util;

import android.app.Application;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.Objects;

/**
 * Toast封装类，避免重复弹出
 */
public final class ToastUtils {
    private static Application context;
    /**
     * A soft reference may be cleared under memory pressure; show then has nothing to cancel.
     */
    private static SoftReference<Toast> lastToast;

    private static void checkContext() {
        Objects.requireNonNull(context, "ToastUtils context is not null，please first init");
    }

    public static void setContext(Application context) {
        ToastUtils.context = context;
    }

    public static void show(String msg) {
        checkContext();
        if (!isToastEmpty(lastToast)) {
            lastToast.get().cancel();
        }

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        // The text is set after makeText, on an empty toast.
        toast.setText(msg);
        toast.show();
        lastToast = new SoftReference<>(toast);
    }

    private static boolean isToastEmpty(SoftReference<Toast> t) {
        return t == null || t.get() == null;
    }
}
