package com.selravel.imagevideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as a uni-app page would. It builds an Activity, creates
 * TestModule on a WXSDKInstance of it, calls the @JSMethod named by -Dcall with the JSON config of
 * -Dconfig (on the main thread or its own, per uiThread), prints the return value and each
 * callback payload, then runs the main looper for -Dseconds (5 by default), printing each activity
 * the module starts and each dialog it shows. An activity of this project's is opened as Android
 * would, and what it shows is printed at the end. Not part of the default test run:
 * <pre>mvn -q test -Dtest=HostExample -Dcall=getX5CoreInfo -Dconfig='{}'</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final TestModule module = new TestModule();
        module.mWXSDKInstance = new WXSDKInstance(page);

        String call = System.getProperty("call", "getX5CoreInfo");
        Method method = null;
        for (Method m : TestModule.class.getMethods()) {
            if (m.getName().equals(call) && m.isAnnotationPresent(JSMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("TestModule has no @JSMethod " + call);
        }
        JSCallback callback = new JSCallback() {
            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("callback: " + data);
            }
        };
        final Object[] args = method.getParameterCount() == 0 ? new Object[0]
                : new Object[]{JSON.parseObject(System.getProperty("config", "{}")), callback};
        final Method target = method;
        FutureTask<Object> task = new FutureTask<>(() -> target.invoke(module, args));
        if (method.getAnnotation(JSMethod.class).uiThread()) {
            task.run();
        } else {
            new Thread(task, "JSThread").start();
            while (!task.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        System.out.println("returned: " + task.get());

        List<Activity> opened = new ArrayList<>();
        Map<Dialog, String> dialogs = new HashMap<>();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("started activity: action=" + intent.getAction() + " component="
                        + intent.getComponent() + " extras=" + intent.getExtras());
                if (intent.getComponent() != null && !intent.getComponent().getClassName().startsWith("com.tencent.")) {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    opened.add(Robolectric.buildActivity(cls, intent).setup().get());
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // peekDecorView: a dialog that another thread is still building is left to it.
                View decor = dialog.getWindow().peekDecorView();
                if (decor == null) {
                    continue;
                }
                String state = dialog.isShowing() ? " showing" : " closed";
                if (!state.equals(dialogs.put(dialog, state))) {
                    StringBuilder shown = new StringBuilder();
                    describe(decor, "  ", shown);
                    System.out.print("dialog: " + dialog.getClass().getName() + state + "\n" + shown);
                }
            }
            Thread.sleep(20);
        }
        for (Activity activity : opened) {
            StringBuilder shown = new StringBuilder();
            describe(activity.getWindow().getDecorView(), "  ", shown);
            System.out.print(activity.getClass().getName() + (activity.isFinishing() ? " finishing" : " open")
                    + " shows:\n" + shown);
        }
    }

    /** Prints the visible views that show something: texts, pictures, progress and pagers. */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(name).append(" \"").append(((TextView) view).getText()).append("\"\n");
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            out.append(indent).append(name).append(' ');
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                out.append(String.format("bitmap %dx%d, centre #%08X", bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
            } else {
                out.append(drawable == null ? "empty" : drawable.getClass().getSimpleName());
            }
            out.append('\n');
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            out.append(indent).append(name).append(bar.isIndeterminate() ? " spinning"
                    : " " + bar.getProgress() + "/" + bar.getMax()).append('\n');
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            out.append(indent).append(name).append(" on page ").append(pager.getCurrentItem() + 1)
                    .append(" of ").append(pager.getAdapter().getCount()).append('\n');
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                out.append(indent).append(page.getLeft() == pager.getScrollX() ? "  page on screen:\n" : "  page off screen:\n");
                describe(page, indent + "    ", out);
            }
            return;
        } else if (name.equals("View") && view.getBackground() != null) {
            out.append(indent).append(String.format("dot #%08X", ((GradientDrawable) view.getBackground()).getColor().getDefaultColor())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
