package com.selravel.imagevideo;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.previewlibrary.GPreviewActivity;
import com.selravel.imagevideo.preview.PreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
    /** A GIF of one red pixel. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'};

    private final Host host = new Host();

    private JSONArray images() throws Exception {
        JSONArray urls = new JSONArray();
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            File file = new File(host.activity.getCacheDir(), Integer.toHexString(colour) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add(file.getPath());
        }
        return urls;
    }

    /** Calls openFile and opens the preview activity it starts, as Android would. */
    private GPreviewActivity openFile(JSONObject config) {
        host.module.openFile(config, host.callback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GPreviewActivity.class, started).setup().get();
    }

    /** The picture of the page on screen, once Glide has set it. */
    private ImageView shownImage(GPreviewActivity preview) throws Exception {
        final ImageView[] image = new ImageView[1];
        Host.waitFor(() -> {
            for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
                if (page.isResumed()) {
                    image[0] = Host.views(page.getView(), ImageView.class, new ArrayList<>()).get(0);
                }
            }
            return image[0] != null && image[0].getDrawable() != null;
        });
        return image[0];
    }

    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static List<String> texts(GPreviewActivity preview) {
        List<String> texts = new ArrayList<>();
        for (TextView view : Host.views(preview.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void touch(ImageView image, int action) {
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, image.getWidth() / 2f, image.getHeight() / 2f, 0));
    }

    @Test
    public void openFileShowsThePreviewAtTheGivenIndexWithItsIndicator() throws Exception {
        JSONArray urls = images();
        GPreviewActivity preview = openFile(JSON.parseObject("{\"imageCurrentIndex\": 1, \"imageIndexType\": \"number\"}")
                .fluentPut("imageUrls", urls));
        assertEquals(1, Host.views(preview.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0).getCurrentItem());
        assertEquals(Color.GREEN, centre(shownImage(preview)));
        assertTrue(texts(preview).contains("2/3"));

        // Without an index the first image shows; any type but "number" gives dots, not digits.
        preview = openFile(new JSONObject().fluentPut("imageUrls", urls).fluentPut("imageIndexType", "Number"));
        assertEquals(Color.RED, centre(shownImage(preview)));
        assertFalse(texts(preview).contains("1/3"));

        // An image that fails to load shows the error image.
        preview = openFile(new JSONObject().fluentPut("imageUrls", new JSONArray().fluentAdd("/nowhere/a.png")));
        Bitmap error = BitmapFactory.decodeResource(preview.getResources(), R.drawable.ic_default_image);
        assertEquals(error.getPixel(error.getWidth() / 2, error.getHeight() / 2), centre(shownImage(preview)));

        // Neither images nor a video: nothing opens.
        host.module.openFile(new JSONObject(), host.callback);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLongPressSavesTheImageIntoMediaStore() throws Exception {
        GPreviewActivity preview = openFile(new JSONObject().fluentPut("imageUrls", images()));
        ImageView image = shownImage(preview);
        ShadowContentResolver resolver = shadowOf(preview.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric gives the first inserted row the id 1.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

        touch(image, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(image, MotionEvent.ACTION_UP);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popwin_save_img).performClick();

        assertFalse(menu.isShowing());
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.MIME_TYPE));
        Bitmap jpeg = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        int pixel = jpeg.getPixel(20, 15);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PreviewFragment.saveImage(new ImageView(preview)));

        // A GIF is saved as its first frame.
        File gif = new File(host.activity.getCacheDir(), "red.gif");
        Files.write(gif.toPath(), GIF);
        preview = openFile(new JSONObject().fluentPut("imageUrls", new JSONArray().fluentAdd(gif.getPath())));
        assertTrue(PreviewFragment.saveImage(shownImage(preview)));
    }

    @Test
    public void aTapOnThePictureClosesThePreview() throws Exception {
        GPreviewActivity preview = openFile(new JSONObject().fluentPut("imageUrls", images()));
        ImageView image = shownImage(preview);

        touch(image, MotionEvent.ACTION_DOWN);
        touch(image, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);

        assertTrue(preview.isFinishing());
    }
}
