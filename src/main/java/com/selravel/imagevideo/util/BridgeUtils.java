/*
 * Static helpers shared by the document flow: building progress dialogs, sending status JSON over
 * a kept-alive JS callback, downloading a URL into private app storage with progress, and turning
 * a config url plus name and type into a local name and path. downloadFile and buildFilePaths both
 * use the app files dir, so a downloaded file lands at the path buildFilePaths predicted when
 * given the same name.
 */
package com.selravel.imagevideo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selravel.imagevideo.constants.FileKey;
import com.selravel.imagevideo.constants.StatusCode;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BridgeUtils {
    /**
     * Dismisses the old dialog and returns a new one, so callers must store the return value. A
     * horizontal dialog shows 0–100 progress; otherwise ProgressDialog.show gives a spinner.
     */
    public static ProgressDialog showProgressDialog(Context context, ProgressDialog progressDialog,
                                                    String title, String msg,
                                                    boolean isHorizontal, boolean cancelable) {
        if (progressDialog != null) progressDialog.dismiss();

        if (isHorizontal) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setCancelable(cancelable); // set back key监听
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(context, title, msg, false, cancelable);
        }
        return progressDialog;
    }

    public static void sendResult(JSCallback callback, StatusCode statusCode) {
        sendResult(callback, statusCode, null, null);
    }

    public static void sendResult(JSCallback callback, StatusCode statusCode, JSONObject data) {
        sendResult(callback, statusCode, null, data);
    }

    public static void sendResult(JSCallback callback, StatusCode statusCode, String errMsg) {
        sendResult(callback, statusCode, errMsg, null);
    }

    /**
     * Builds {code, msg, result}, with errMsg appended directly after the status message.
     * invokeAndKeepAlive lets one callback receive many results. A null callback sends nothing.
     */
    public static void sendResult(JSCallback callback, StatusCode statusCode, String errMsg,
                                  JSONObject data) {
        if (callback != null) {
            JSONObject json = new JSONObject(3);
            json.put(FileKey.code.name(), statusCode.getCode());
            String msg = statusCode.getMessage();
            if (!TextUtils.isEmpty(errMsg)) {
                msg = msg + errMsg;
            }
            json.put(FileKey.msg.name(), msg);
            if (data != null) {
                json.put(FileKey.result.name(), data);
            }

            callback.invokeAndKeepAlive(json);
        }
    }

    /**
     * Only URLs are fetched; any other value is reported as A1001 and returns true without copying
     * anything. Output goes to the app's private files dir under fileName.
     */
    public static boolean downloadFile(Context context, JSCallback callback, String fileUrl,
                                       String fileName, ProgressDialog progressDialog) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            if (FileUtils.isUrl(fileUrl)) {
                URL url = new URL(fileUrl);
                // get input stream
                inputStream = url.openStream();
                // get output stream
                outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                // get connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setRequestMethod("GET");
                connection.connect();
                // get content length
                long totalSize = connection.getContentLength();
                long downloadSize = 0;
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    downloadSize += read;
                    // Percent of the content length read so far. For example, 512 of 2048 bytes
                    // gives 0.25 × 100 = 25.
                    int progress = (int) (downloadSize * 1.0f / totalSize * 100);
                    // A dialog must be passed whenever a URL is downloaded, because it is updated
                    // on every chunk.
                    progressDialog.setProgress(progress);
                }
                outputStream.flush();
            }
            sendResult(callback, StatusCode.A1001);
            return true;
        } catch (Exception e) {
            // Any exception sends E301 with its message and returns false.
            sendResult(callback, StatusCode.E301, e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Cancelled on success and failure alike, so later stages show their own dialog.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * For a URL, the name is the last path segment or fileName, with "." + fileType appended when
     * a type is given. For example, ".../files/report" with type "pdf" gives "report.pdf" in the
     * files dir. A non-URL containing "/" is used as the path with a null name. Anything else is a
     * bare name inside the files dir.
     */
    public static Map<String, String> buildFilePaths(Context context, String url, String fileName,
                                                     String fileType) {
        String newFileName = null;
        String filePath = null;

        if (FileUtils.isUrl(url)) {
            if (TextUtils.isEmpty(fileType) && TextUtils.isEmpty(fileName)) {
                newFileName = url.substring(url.lastIndexOf("/") + 1);
            } else if (!TextUtils.isEmpty(fileType) && TextUtils.isEmpty(fileName)) {
                newFileName = url.substring(url.lastIndexOf("/") + 1) + "." + fileType;
            } else if (TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(fileName)) {
                newFileName = fileName;
            } else {
                newFileName = fileName + "." + fileType;
            }
            filePath = context.getFilesDir().getAbsolutePath() + File.separator + newFileName;
        } else if (!TextUtils.isEmpty(url) && url.contains("/")) {
            filePath = url;
        } else {
            newFileName = url;
            filePath = context.getFilesDir().getAbsolutePath() + File.separator + url;
        }

        Map<String, String> fileMap = new HashMap<>(2);
        fileMap.put(FileKey.newFileName.name(), newFileName);
        fileMap.put(FileKey.filePath.name(), filePath);

        return fileMap;
    }
}
