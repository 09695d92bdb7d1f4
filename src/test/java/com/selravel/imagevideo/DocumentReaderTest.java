package com.selravel.imagevideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.selravel.imagevideo.util.BridgeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first test finds the X5 core not yet initialised, as a new app does; the SDK keeps its state
 * for the rest of the class.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentReaderTest {
    private final Host host = new Host();
    private HttpServer server;

    @Before
    public void serve() throws IOException {
        server = Host.serve();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static int readerDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.getClass().getName().startsWith("com.tencent.smtt.") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void a_openFileBSDownloadsTheDocumentAndOpensItInTheFileReader() throws Exception {
        host.module.openFileBS(new JSONObject().fluentPut("url", url("/docs/report"))
                .fluentPut("fileName", "weekly").fluentPut("fileType", "pdf"), host.callback);
        Host.waitFor(() -> host.codes().contains(200));

        File file = new File(host.activity.getFilesDir(), "weekly.pdf");
        assertArrayEquals(Host.DOCUMENT, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList(1001, 1002, 1004), host.codes().subList(0, 3));
        assertTrue(host.codes().indexOf(1007) < host.codes().indexOf(200));
        JSONObject result = host.results.get(host.codes().indexOf(200)).getJSONObject("result");
        assertEquals("weekly.pdf", result.getString("fileName"));
        assertEquals(file.getPath(), result.getString("filePath"));
        assertTrue(readerDialogs() > 0);

        // The X5 core can't be downloaded here: the module downloads it again three times, then stops.
        Host.idleFor(2000);
        int failures = Collections.frequency(host.codes(), 302);
        Host.idleFor(1000);
        assertEquals(failures, Collections.frequency(host.codes(), 302));
    }

    @Test
    public void b_aSecondOpenOfAFileOnDiskGoesStraightToTheFileReader() throws Exception {
        Files.write(new File(host.activity.getFilesDir(), "notes.txt").toPath(), Host.DOCUMENT);
        JSONObject config = new JSONObject().fluentPut("url", "notes.txt");
        host.module.openFileBS(config, host.callback);
        Host.waitFor(() -> host.codes().contains(200));
        host.results.clear();
        int dialogs = readerDialogs();

        host.module.openFileBS(config, host.callback);

        assertEquals(Arrays.asList(200), host.codes());
        assertEquals(dialogs + 1, readerDialogs());
    }

    @Test
    public void c_filePathsFollowTheUrlNameAndType() {
        Context context = RuntimeEnvironment.getApplication();
        String files = context.getFilesDir().getPath() + File.separator;
        String url = "https://example.test/d/a.doc";
        String[][] cases = {
                // url, fileName, fileType, newFileName, filePath
                {url, null, null, "a.doc", files + "a.doc"},
                {url, null, "docx", "a.doc.docx", files + "a.doc.docx"},
                {url, "plan", null, "plan", files + "plan"},
                {url, "plan", "xls", "plan.xls", files + "plan.xls"},
                {"/sdcard/b.pdf", "plan", "xls", null, "/sdcard/b.pdf"},
                {"b.pdf", null, null, "b.pdf", files + "b.pdf"},
        };
        for (String[] c : cases) {
            Map<String, String> paths = BridgeUtils.buildFilePaths(context, c[0], c[1], c[2]);
            assertEquals(c[3], paths.get("newFileName"));
            assertEquals(c[4], paths.get("filePath"));
        }
    }

    @Test
    public void d_aFailedDownloadReports301AndOpensNothing() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        host.module.openFileBS(new JSONObject().fluentPut("url", "http://127.0.0.1:" + closedPort + "/a.pdf"), host.callback);
        Host.waitFor(() -> host.codes().contains(301));
        Host.idleFor(1000);

        // Nothing opens after a failed download.
        assertEquals(Arrays.asList(301), host.codes());
        assertTrue(host.results.get(0).getString("msg").startsWith("文档下载失败Connection refused"));
    }

    @Test
    public void e_openFileWithAVideoUrlPlaysItInTheTbsPlayer() throws Exception {
        host.module.openFile(new JSONObject().fluentPut("videoUrl", url("/clip.mp4")), host.callback);
        final Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals("com.tencent.smtt.tbs.video.PLAY", started[0].getAction());
        Bundle extra = started[0].getBundleExtra("extraData");
        assertEquals(url("/clip.mp4"), extra.getString("videoUrl"));
        assertEquals(102, extra.getInt("screenMode"));
        assertFalse(host.codes().contains(200));
    }
}
