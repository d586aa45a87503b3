/*
 * Robolectric tests of Wifi_CropSettingActivity that post to a MockWebServer, which
 * TestSupport.useDisplay is given before each test. Each test starts the screen from the package's
 * launcher intent, taps its buttons, feeds images through pick, and then checks the toasts,
 * dialogs and multipart POST that follow. uploadedImage cuts the JPEG out of the recorded body and
 * checks its size and header. Replies are handled off the main thread, so the tests use await for
 * the result or sleep before counting requests.
 */
package com.mellatix.dynamicqrcode.wifi_http;

import static com.mellatix.dynamicqrcode.TestSupport.answer;
import static com.mellatix.dynamicqrcode.TestSupport.await;
import static com.mellatix.dynamicqrcode.TestSupport.image;
import static com.mellatix.dynamicqrcode.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaShadow.class)
public class Wifi_CropSettingActivityTest {
    /**
     * As a rule the server starts before each test and shuts down after it, so queued replies and
     * request counts never carry over between tests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.useDisplay(context, server);
    }

    /** Starts the screen as Android's launcher does. */
    private Wifi_CropSettingActivity launch() throws Exception {
        // Looks up the launcher activity in the manifest; the cast fails unless that activity is
        // Wifi_CropSettingActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (Wifi_CropSettingActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
    }

    /** The JPEG that the screen posted as part "image" to /upload. */
    private static Bitmap uploadedImage(RecordedRequest request, int maxKb) {
        assertEquals("/upload", request.getPath());
        ByteString body = request.getBody().readByteString();
        assertTrue(body.utf8(), body.utf8().contains("name=\"image\""));
        // The first blank line (CRLF CRLF) ends the first part's headers, and adding 4 skips it,
        // so this assumes the image is the first part.
        int start = body.indexOf(ByteString.encodeUtf8("\r\n\r\n")) + 4;
        // lastIndexOf finds the closing boundary, which starts with CRLF and "--", so the bytes
        // between are the file alone.
        byte[] jpeg = body.substring(start, body.lastIndexOf(ByteString.encodeUtf8("\r\n--"))).toByteArray();
        // For example, maxKb 80 allows 81920 bytes; the message shows the actual size if it fails.
        assertTrue(jpeg.length + " bytes", jpeg.length <= maxKb * 1024);
        // FF D8 is the JPEG start-of-image marker; masking with 0xFF turns Java's signed byte into
        // 0 to 255 for the comparison.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void launcherOpensWithTheCropSizeInItsTitle() throws Exception {
        Wifi_CropSettingActivity activity = launch();
        // The title is the crop_setting string followed by the crop size, 320x480.
        assertEquals(context.getString(R.string.crop_setting) + "(320x480)",
                ((TextView) activity.findViewById(R.id.tvMenuTitle)).getText().toString());
    }

    @Test
    public void cropAndSaveUploadsTheCropAndClosesOnTheReply() throws Exception {
        // Queued before launch so the reply is waiting when the screen posts.
        server.enqueue(new MockResponse().setBody("File uploaded image.jpeg"));
        Wifi_CropSettingActivity activity = launch();
        activity.findViewById(R.id.btnUpload).performClick();
        // 640x960 has the same 2:3 ratio as the 320x480 frame, and the upload must come out
        // exactly 320x480 and within 80 KB.
        pick(activity, image(context, 640, 960));
        activity.findViewById(R.id.btnSave).performClick();

        Bitmap sent = uploadedImage(server.takeRequest(10, TimeUnit.SECONDS), 80);
        assertEquals(320, sent.getWidth());
        assertEquals(480, sent.getHeight());
        // The screen closes only after the server's reply arrives on another thread, so await
        // waits for it.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anySizeImageIsSentAfterYesAndItsReplyToasted() throws Exception {
        server.enqueue(new MockResponse().setBody("File uploaded big.jpeg"));
        Wifi_CropSettingActivity activity = launch();
        activity.findViewById(R.id.btnUpload2).performClick();
        pick(activity, image(context, 640, 480));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A 640x480 picture is not 320x480, so btnUpload2 asks first; the positive button sends it
        // as it is.
        assertTrue(shadowOf(ask).getTitle().toString().startsWith("Image size is not correct"));
        answer(DialogInterface.BUTTON_POSITIVE);

        // This path allows 120 KB and the test only bounds the width by the picked 640.
        Bitmap sent = uploadedImage(server.takeRequest(10, TimeUnit.SECONDS), 120);
        assertTrue(sent.getWidth() <= 640);
        await(() -> "File uploaded big.jpeg".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("File uploaded big.jpeg", ShadowToast.getTextOfLatestToast());
        // Unlike crop and save, this path toasts the server's reply and keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anySizeImageRefusedWithNoSendsNothing() throws Exception {
        Wifi_CropSettingActivity activity = launch();
        activity.findViewById(R.id.btnUpload2).performClick();
        pick(activity, image(context, 640, 480));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The pause gives any background upload time to reach the server, so zero requests shows
        // that No sent nothing.
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anImageOfExactly320x480GoesIntoTheCropViewWithoutAsking() throws Exception {
        server.enqueue(new MockResponse().setBody("File uploaded image.jpeg"));
        Wifi_CropSettingActivity activity = launch();
        activity.findViewById(R.id.btnUpload2).performClick();
        pick(activity, image(context, 320, 480));
        // An image of exactly 320x480 brings no dialog and is placed in the crop view, so save
        // uploads it at once.
        assertNull(ShadowAlertDialog.getLatestDialog());
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(480, uploadedImage(server.takeRequest(10, TimeUnit.SECONDS), 80).getHeight());
    }

    @Test
    public void nothingIsSentWithoutAnImageUnderTheFrame() throws Exception {
        Wifi_CropSettingActivity activity = launch();
        activity.findViewById(R.id.btnSave).performClick();
        // Save with nothing picked only toasts "Choose image".
        assertEquals("Choose image", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnUpload2).performClick();
        pick(activity, TestSupport.notAnImage(context));
        // A file that does not decode as an image raises no size dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());

        // a 100x100 picture lies wholly left of and above the frame, which starts at (100, 100)
        activity.findViewById(R.id.btnUpload).performClick();
        pick(activity, image(context, 100, 100));
        // Clears the earlier toast, so the next assertion proves a second "Choose image" was
        // shown.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Choose image", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void publicHelpersLetterboxSaveAndSend() throws Exception {
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // 640x480 scaled to width 320 is 320x240 (factor 0.5), centred in a height of 480 at
        // offset (480 - 240) / 2 = 120; so rows 120 to 359 are red and rows 0 to 119 and 360 to
        // 479 are black, and the four pixels check both edges.
        Bitmap boxed = Wifi_CropSettingActivity.scalePreserveRatio(red, 320, 480);
        assertEquals(320, boxed.getWidth());
        assertEquals(480, boxed.getHeight());
        assertEquals(Color.BLACK, boxed.getPixel(160, 119));
        assertEquals(Color.RED, boxed.getPixel(160, 120));
        assertEquals(Color.RED, boxed.getPixel(160, 359));
        assertEquals(Color.BLACK, boxed.getPixel(160, 360));

        // The file goes under the app's files directory with the given name, and its absolute path
        // is returned.
        String path = Wifi_CropSettingActivity.saveBitmapToInternalStorage(context, boxed, "boxed.jpeg");
        assertEquals(new java.io.File(context.getFilesDir(), "boxed.jpeg").getAbsolutePath(), path);
        byte[] saved = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        assertEquals(320, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

        server.enqueue(new MockResponse().setBody("File uploaded boxed.jpeg"));
        // sendImageTask works when called directly on a launched activity; the 1024 KB limit only
        // checks the JPEG framing, not compression.
        launch().sendImageTask(boxed);
        assertEquals(480, uploadedImage(server.takeRequest(10, TimeUnit.SECONDS), 1024).getHeight());
    }
}
