/*
 * Takes one JSON config, works out where the document lives (or takes a video URL), downloads the
 * document on a background thread when it is missing, and makes sure the X5 engine core is ready
 * before anything is shown. Control runs from the constructor to downloadAndOpen, then through the
 * 0x125 handler message to initTbs. initTbs either opens at once when the core is already inited,
 * or installs or downloads a core and starts initX5, whose callbacks end in openDocument. One
 * progressDialog field is shared by every stage, and each stage replaces or cancels it. Each stage
 * reports a StatusCode through the same JS callback.
 */
package com.selravel.imagevideo.doc;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selravel.imagevideo.constants.ConfigKey;
import com.selravel.imagevideo.constants.FileKey;
import com.selravel.imagevideo.constants.StatusCode;
import com.selravel.imagevideo.util.BridgeUtils;
import com.selravel.imagevideo.util.FileUtils;
import com.selravel.imagevideo.util.WatermarkDrawable;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 腾讯X5内核文档阅读器
 *
 */
public class DocumentReader {
    /**
     * Name under which a core fetched from coreUrl is saved in the app files dir;
     * getCoreInstallDir builds the same path, so the download and the install point at one file.
     */
    private static final String CORE_FILE_NAME = "tbs_core.apk";
    /**
     * Shared bound for core download retries and X5 init retries. Both counters start at 0 and are
     * post-incremented before the compare, so values 0, 1 and 2 pass and each gets at most 3
     * retries after the first failure.
     */
    private static final int MAX_RETRIES = 3;
    private Context context;
    private JSCallback callback;
    private ReaderView readerView;

    private String url;
    private String fileType;
    private String fileName;
    /**
     * Defaults to true when absent. It is only read in the file-reader close callback, where it
     * decides whether the local copy is deleted.
     */
    private Boolean deleteAfterRead;
    private String initTitle;
    private String initBody;
    private String docDownloadTitle;
    private String docDownloadBody;
    private Boolean installOfflineCore;
    private String coreLocalPath;
    private String coreUrl;
    private String topBarBgColor;
    private String waterMarkText;
    private String waterMarkTextSep;
    private String waterMarkFontColor;
    private String videoUrl;
    private Integer waterMarkFontSize;
    private Integer waterMarkDegree;

    /**
     * Filled from buildFilePaths. It stays null when url is already a local path containing "/",
     * and that null is reported as-is in the S200 result.
     */
    private String newFileName;
    private String filePath;
    private ProgressDialog progressDialog;
    /**
     * A null value counts as false. It chooses between QbSdk.openFileReader and the embedded
     * ReaderView.
     */
    private Boolean useFileReader;
    /**
     * Never reset, so each retry budget covers the whole lifetime of this reader.
     */
    private int coreDownloadRetries;
    private int x5InitRetries;

    public DocumentReader(Context context, JSCallback callback, ReaderView readerView,
                          JSONObject configJson) {
        this(context, callback, readerView, configJson, null);
    }

    public DocumentReader(Context context, JSCallback callback, ReaderView readerView,
                          JSONObject configJson, Boolean useFileReader) {

        this.useFileReader = useFileReader;
        this.context = context;
        this.callback = callback;
        this.readerView = readerView;
        url = configJson.getString(ConfigKey.url.name());
        fileType = configJson.getString(ConfigKey.fileType.name());
        fileName = configJson.getString(ConfigKey.fileName.name());
        deleteAfterRead = configJson.getBoolean(ConfigKey.isDeleteFile.name());
        deleteAfterRead = deleteAfterRead == null ? true : deleteAfterRead;
        initTitle = configJson.getString(ConfigKey.initTitle.name());
        initTitle = initTitle == null ? "" : initTitle;
        initBody = configJson.getString(ConfigKey.initBody.name());
        initBody = initBody == null ? "" : initBody;
        docDownloadTitle = configJson.getString(ConfigKey.docDownloadTitle.name());
        docDownloadTitle = docDownloadTitle == null ? "" : docDownloadTitle;
        docDownloadBody = configJson.getString(ConfigKey.docDownloadBody.name());
        docDownloadBody = docDownloadBody == null ? "" : docDownloadBody;
        installOfflineCore = configJson.getBoolean(ConfigKey.installOfflineCore.name());
        installOfflineCore = installOfflineCore == null ? false : installOfflineCore;
        coreLocalPath = configJson.getString(ConfigKey.coreLocalPath.name());
        coreUrl = configJson.getString(ConfigKey.coreUrl.name());
        topBarBgColor = configJson.getString(ConfigKey.topBarBgColor.name());
        waterMarkText = configJson.getString(ConfigKey.waterMarkText.name());
        waterMarkTextSep = configJson.getString(ConfigKey.waterMarkTextSep.name());
        waterMarkFontColor = configJson.getString(ConfigKey.waterMarkFontColor.name());
        waterMarkFontSize = configJson.getInteger(ConfigKey.waterMarkFontSize.name());
        // Defaults of 13 sp and -30 degrees are passed straight to WatermarkDrawable.
        waterMarkFontSize = waterMarkFontSize == null ? 13 : waterMarkFontSize;
        waterMarkDegree = configJson.getInteger(ConfigKey.waterMarkDegree.name());
        waterMarkDegree = waterMarkDegree == null ? -30 : waterMarkDegree;
        videoUrl = configJson.getString(ConfigKey.videoUrl.name());

        // videoUrl wins over url. With a video, no file path is built and nothing is downloaded.
        // With neither set, nothing starts.
        if (!TextUtils.isEmpty(videoUrl)) {
            initTbs();
        } else if (!TextUtils.isEmpty(url)) {
            Map<String, String> fileMap = BridgeUtils.buildFilePaths(context, url, fileName, fileType);
            newFileName = fileMap.get(FileKey.newFileName.name());
            filePath = fileMap.get(FileKey.filePath.name());
            downloadAndOpen();
        }
    }

    /**
     * Returns filesDir + "/tbs_core.apk" only when coreUrl is set and coreLocalPath is empty, the
     * same condition under which the download thread fetches the core. Otherwise it returns null
     * and initTbs keeps coreLocalPath as given.
     */
    private String getCoreInstallDir() {
        String installDir = null;
        /** 用户传了URL但是没传coreLocalPath，则认为需要指定内核版本 */
        if (!TextUtils.isEmpty(coreUrl) && TextUtils.isEmpty(coreLocalPath)) {
            installDir = context.getFilesDir().getAbsolutePath() + File.separator + CORE_FILE_NAME;
        }
        return installDir;
    }

    private void downloadAndOpen() {
        // 文件存在，直接初始化打开
        if (new File(filePath).exists()) {
            initTbs();
        } else {
            // 文件不存在，进度条显示，开辟子线程下载
            progressDialog = BridgeUtils.showProgressDialog(context, progressDialog, docDownloadTitle,
                    docDownloadBody, true, false);

            // 子线程下载文档，并回显进度
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On failure downloadFile has already sent E301 and cancelled the dialog, so
                    // the thread just stops and the core is never initialized.
                    if (!BridgeUtils.downloadFile(context, callback, url, newFileName, progressDialog)) {
                        return;
                    }

                    /** 下载指定版本的内核文件到程序目录 */
                    if (!TextUtils.isEmpty(coreUrl) && TextUtils.isEmpty(coreLocalPath)) {
                        // The result of the core download is ignored; initTbs only installs it
                        // later if the file exists at coreLocalPath.
                        BridgeUtils.downloadFile(context, callback, coreUrl, CORE_FILE_NAME, progressDialog);
                    }

                    /** 下载结束，初始化内核并打开文档 */
                    handler.sendEmptyMessage(0x125);
                }
            }).start();
        }
    }

    /**
     * Created by a field initializer, so it exists before the constructor starts the download
     * thread. The no-arg Handler binds to the looper of the thread that builds this object, so
     * initTbs runs back on that thread, not on the download thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0x125 is the only message handled. The download thread sends it, and so does
            // onInstallFinish.
            if (msg.what == 0x125) {
                initTbs();
            }
        }
    };

    /**
     * <h3>增加水印</h3>
     */
    private void addWatermark() {
        if (!TextUtils.isEmpty(waterMarkText)) {
            TextView textView = new TextView(context);

            // Pattern.quote makes the separator literal. For example, "Alice|Sales" with sep "|"
            // gives ["Alice", "Sales"], drawn as two stacked lines per tile; unquoted, "|" would
            // be read as a regex alternation.
            String sep = TextUtils.isEmpty(waterMarkTextSep) ? "\n" : waterMarkTextSep;
            List<String> waterMarksList = Arrays.asList(waterMarkText.split(Pattern.quote(sep)));

            textView.setBackground(new WatermarkDrawable(context, waterMarksList, waterMarkDegree,
                    waterMarkFontSize, waterMarkFontColor));
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Added to readerView after its TbsReaderView child, so the overlay is drawn on top of
            // the document.
            readerView.addView(textView, rlp);
        }
    }

    private void initX5() {
        QbSdk.PreInitCallback pre = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // E304 is sent on every non-X5 result, then initialization is retried while budget
                // remains. After the budget is spent, nothing further happens.
                if (!isX5) {
                    BridgeUtils.sendResult(callback, StatusCode.E304);
                    // retry initialization, MAX_RETRIES times at most
                    if (x5InitRetries++ < MAX_RETRIES) {
                        initX5();
                    }
                }
            }

            @Override
            public void onCoreInitFinished() {
                // Only a finished core init leads to openDocument from this path.
                BridgeUtils.sendResult(callback, StatusCode.A1007);
                openDocument();
            }
        };
        // Uses the application context, matching the Application check in initTbs.
        QbSdk.initX5Environment(context.getApplicationContext(), pre);
    }

    /**
     * Cancels any dialog, then dispatches three ways. The file reader is used when useFileReader
     * is true, otherwise the video player for videoUrl, otherwise the embedded view with a
     * watermark. Results are reported afterwards.
     */
    public void openDocument() {

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        // fileReader closed, callback
        if (useFileReader != null && useFileReader) {
            ValueCallback<String> readerCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Only the "fileReaderClosed" value is acted on, and the file is deleted only
                    // when deleteAfterRead is true.
                    if ("fileReaderClosed".equals(s)) {
                        if (deleteAfterRead != null && deleteAfterRead) {
                            BridgeUtils.sendResult(callback, StatusCode.A1008);
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }
            };

            HashMap<String, String> params = new HashMap<>(2);
            params.put("style", "1");
            // topBarBgColor may be null when the config lacks it and is passed on unchanged.
            params.put("topBarBgColor", topBarBgColor);

            QbSdk.openFileReader(context, filePath, params, readerCallback);
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);
                TbsVideo.openVideo(context, videoUrl, bundle);
            } else if (!TextUtils.isEmpty(url)) {
                addWatermark();
                readerView.openFile(filePath);
            }
        }

        // report the file info
        if (!TextUtils.isEmpty(url)) {
            // Sent for any document (url) case whichever branch opened it, carrying the resolved
            // name and path.
            JSONObject result = new JSONObject();
            result.put(FileKey.fileName.name(), newFileName);
            result.put(FileKey.filePath.name(), filePath);
            BridgeUtils.sendResult(callback, StatusCode.S200, result);
        }
    }

    /**
     * 手机上没有加载过内核或者内核损坏，需要准备新的内核
     * <p>
     * 会从腾讯的服务器上自动下载TBS内核
     */
    public void prepareTbsCore() {
        // Registers the listener first, then starts a download only if the SDK reports one is
        // needed. Otherwise only the listener is registered.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // Either the SDK success constant or a raw 0 counts as a successful download.
                if (errorCode == TbsListener.ErrorCode.DOWNLOAD_SUCCESS || errorCode == 0) {
                    BridgeUtils.sendResult(callback, StatusCode.A1005);
                } else {
                    BridgeUtils.sendResult(callback, StatusCode.E302);

                    // download again, MAX_RETRIES times at most
                    if (coreDownloadRetries++ < MAX_RETRIES) {
                        // Each retry shows a fresh dialog, because the download-finish handler
                        // above cancelled the previous one.
                        progressDialog = BridgeUtils.showProgressDialog(context, progressDialog, initTitle,
                                initBody, true, false);
                        TbsDownloader.startDownload(context);
                    }
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onInstallFinish(int errorCode) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // After a successful install, message 0x125 runs initTbs again, which now sees the
                // core inited and opens the document. A failed install sends E303 and falls back
                // to initX5.
                if (errorCode == TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS) {
                    BridgeUtils.sendResult(callback, StatusCode.A1006);
                    /** 内核安装完毕，打开文档 */
                    handler.sendEmptyMessage(0x125);
                } else {
                    BridgeUtils.sendResult(callback, StatusCode.E303);
                    initX5();
                }
            }
        });

        // When no download is needed, no dialog is shown and the flow relies on initX5.
        if (TbsDownloader.needDownload(context, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
            progressDialog = BridgeUtils.showProgressDialog(context, progressDialog, initTitle, initBody,
                    true, false);
            TbsDownloader.startDownload(context);
        }
    }

    public void initTbs() {
        // sdk is not running, prepare Core
        if (!QbSdk.isTbsCoreInited()) {
            // Throws unless the application context is an Application, before any dialog or status
            // is sent.
            if (!(context.getApplicationContext() instanceof Application)) {
                throw new UnsupportedOperationException("context must be application...");
            }

            progressDialog = BridgeUtils.showProgressDialog(context, progressDialog, initTitle, initBody,
                    true, false);
            BridgeUtils.sendResult(callback, StatusCode.A1002);

            // load x5 core
            HashMap<String, Object> map = new HashMap<>(2);
            // These settings are applied before the core install or download and before initX5.
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);

            String installDir = getCoreInstallDir();
            // A core path derived from coreUrl overrides any coreLocalPath from the config.
            if (!TextUtils.isEmpty(installDir)) {
                coreLocalPath = installDir;
            }

            // install the local core if available
            if (installOfflineCore && !TextUtils.isEmpty(coreLocalPath)
                    && new File(coreLocalPath).exists()) {
                // The local install is chosen only when installOfflineCore is true and the file at
                // coreLocalPath exists. Otherwise the SDK download path is used.
                BridgeUtils.sendResult(callback, StatusCode.A1003);
                QbSdk.installLocalTbsCore(context, 45738, coreLocalPath);
            } else { // fall back to downloading the core
                BridgeUtils.sendResult(callback, StatusCode.A1004);
                // Lets the core download run on mobile data as well as Wi-Fi.
                QbSdk.setDownloadWithoutWifi(true);
                // initX5 runs right after both branches, so environment init overlaps the install
                // or download.
                prepareTbsCore();
            }

            // initialize the X5 environment
            initX5();
        } else { // QbSdk is running
            // An already-inited core opens immediately, with no dialog or core work.
            openDocument();
        }
    }
}
