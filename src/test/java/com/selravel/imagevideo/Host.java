package com.selravel.imagevideo;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, as HostExample does it: TestModule on an Activity, and a callback
 * that keeps each payload.
 */
class Host {
    static final byte[] DOCUMENT = "%PDF-1.1 weekly report".getBytes();
    static final byte[] CORE = "not a real X5 core".getBytes();

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final TestModule module = new TestModule();
    final List<JSONObject> results = new CopyOnWriteArrayList<>();
    final JSCallback callback = new JSCallback() {
        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add((JSONObject) data);
        }
    };

    Host() {
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject result : results) {
            codes.add(result.getInteger("code"));
        }
        return codes;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs the main looper for the given time. */
    static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A local HTTP server: CORE for a path ending in .apk, DOCUMENT for any other. */
    static HttpServer serve() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? CORE : DOCUMENT;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
