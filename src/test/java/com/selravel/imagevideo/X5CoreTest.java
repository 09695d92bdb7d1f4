package com.selravel.imagevideo;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Runs in a JVM of its own (see pom.xml), so the offline install finds the X5 core not yet
 * initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class X5CoreTest {

    @Test
    public void getX5CoreInfoReportsTheSdkAndThatNoCoreIsInstalled() {
        JSONObject info = new Host().module.getX5CoreInfo();

        assertEquals(44199, info.getIntValue("sdkVersion"));
        assertEquals(0, info.getIntValue("coreVersion"));
        assertEquals(QbSdk.isTbsCoreInited(), info.getBooleanValue("isCoreInited"));
        assertFalse(info.getBooleanValue("canLoadX5"));
        assertFalse(info.getBooleanValue("canLoadX5FirstTimeThirdApp"));
        assertFalse(info.getBooleanValue("canLoadVideo"));
    }

    @Test
    public void aCoreUrlIsDownloadedBesideTheDocumentAndInstalledOffline() throws Exception {
        HttpServer server = Host.serve();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Host host = new Host();
        host.module.openFileBS(new JSONObject().fluentPut("url", base + "/report.pdf")
                .fluentPut("coreUrl", base + "/x5/core.apk").fluentPut("installOfflineCore", true), host.callback);
        Host.waitFor(() -> host.codes().contains(1003));
        server.stop(0);

        assertEquals(Arrays.asList(1001, 1001, 1002, 1003), host.codes().subList(0, 4));
        File files = host.activity.getFilesDir();
        assertArrayEquals(Host.DOCUMENT, Files.readAllBytes(new File(files, "report.pdf").toPath()));
        assertArrayEquals(Host.CORE, Files.readAllBytes(new File(files, "tbs_core.apk").toPath()));
    }
}
