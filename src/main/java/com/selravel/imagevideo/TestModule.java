/*
 * Weex module with three JavaScript-callable methods. getX5CoreInfo runs off the UI thread and
 * returns a snapshot of QbSdk status flags. openFile and openFileBS run on the UI thread and do
 * nothing unless the instance context is an Activity. openFile hands a video to DocumentReader, or
 * else opens an image gallery through GPreviewBuilder. openFileBS always hands the whole options
 * object to DocumentReader.
 */
package com.selravel.imagevideo;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.selravel.imagevideo.constants.ConfigKey;
import com.selravel.imagevideo.doc.DocumentReader;
import com.selravel.imagevideo.preview.GlideMediaLoader;
import com.selravel.imagevideo.preview.PreviewFragment;
import com.selravel.imagevideo.preview.bean.ImageViewInfo;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;

public class TestModule extends WXModule {

    /**
     * The JSON object goes straight back to the JavaScript caller as the return value; each entry
     * is read from QbSdk at call time.
     */
    @JSMethod(uiThread = false)
    public JSONObject getX5CoreInfo() {
        JSONObject obj = new JSONObject();
        obj.put("canLoadX5", QbSdk.canLoadX5(mWXSDKInstance.getContext()));
        obj.put("isCoreInited", QbSdk.isTbsCoreInited());
        obj.put("coreVersion", QbSdk.getTbsVersion(mWXSDKInstance.getContext()));
        obj.put("sdkVersion", QbSdk.getTbsSdkVersion());
        obj.put("canLoadX5FirstTimeThirdApp", QbSdk.canLoadX5FirstTimeThirdApp(mWXSDKInstance.getContext()));
        obj.put("canLoadVideo", QbSdk.canLoadVideo(mWXSDKInstance.getContext()));
        return obj;
    }

    @JSMethod(uiThread = true)
    public void openFile(JSONObject jsonObject, JSCallback callback) {
        // If this check fails, nothing opens and the callback is never called.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            String videoUrl = jsonObject.getString(ConfigKey.videoUrl.name());
            JSONArray imageUrls = jsonObject.getJSONArray(ConfigKey.imageUrls.name());
            // A non-empty videoUrl takes priority, so any imageUrls in the same call are ignored;
            // only this branch passes the callback on.
            if (!TextUtils.isEmpty(videoUrl)) {
                new DocumentReader(mWXSDKInstance.getContext(), callback, null, jsonObject);
            } else if (imageUrls != null && imageUrls.size() > 0) {
                Integer currentIndex = jsonObject.getInteger(ConfigKey.imageCurrentIndex.name());
                String indexType = jsonObject.getString(ConfigKey.imageIndexType.name());
                // Glide is registered as the loader before every gallery start, so the preview
                // library fetches each picture through GlideMediaLoader.
                ZoomMediaLoader.getInstance().init(new GlideMediaLoader());
                ArrayList<ImageViewInfo> data = new ArrayList<>();

                for (int i = 0; i < imageUrls.size(); i++) {
                    data.add(new ImageViewInfo(imageUrls.getString(i)));
                }

                // A finishing Activity cannot start the preview, so the gallery is skipped and the
                // callback is left unused.
                if (!((Activity) mWXSDKInstance.getContext()).isFinishing()) {
                    // Only the exact string "number" selects numeric paging; null or any other
                    // value, such as "Number", gives dots.
                    GPreviewBuilder.IndicatorType type = "number".equals(indexType) ? GPreviewBuilder.IndicatorType.Number : GPreviewBuilder.IndicatorType.Dot;
                    // A missing imageCurrentIndex opens at 0. For example, three URLs with index 2
                    // open on the third picture.
                    GPreviewBuilder.from((Activity) mWXSDKInstance.getContext())
                            .setData(data)
                            .setCurrentIndex(currentIndex != null ? currentIndex : 0)
                            .setType(type)
                            .setUserFragment(PreviewFragment.class)
                            .start();
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void openFileBS(JSONObject jsonObject, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            new DocumentReader(mWXSDKInstance.getContext(), callback, null, jsonObject, true);
        }
    }
}
