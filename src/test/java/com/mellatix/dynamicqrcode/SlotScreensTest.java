package com.mellatix.dynamicqrcode;

import static com.mellatix.dynamicqrcode.TestSupport.answer;
import static com.mellatix.dynamicqrcode.TestSupport.image;
import static com.mellatix.dynamicqrcode.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Spinner;

import com.mellatix.dynamicqrcode.prefrence.PrefManager;
import com.mellatix.dynamicqrcode.usb2.UsbImageRotateCropActivity;
import com.mellatix.dynamicqrcode.utils.ImageRotateCropActivity;
import com.mellatix.dynamicqrcode.wifi_http.WifiImageRotateCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The three screens that prepare one image for a numbered slot and hand it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaShadow.class)
public class SlotScreensTest {
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            WifiImageRotateCropActivity.class, UsbImageRotateCropActivity.class, ImageRotateCropActivity.class);
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startForSlot(Class<? extends Activity> screen, int position) {
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("position", position)).setup().get();
    }

    /** Saves and returns the JPEG that the screen hands back as "imagedata". */
    static Bitmap save(Activity activity, String name) {
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(name, result.getStringExtra("imagename"));
        byte[] jpeg = result.getByteArrayExtra("imagedata");
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void eachScreenReturnsTheSlotsCroppedImage() throws Exception {
        File picked = image(context, 640, 960);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 3);
            assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_image_position)).getSelectedItem());
            activity.findViewById(R.id.btnUpload).performClick();
            pick(activity, picked);
            Bitmap crop = save(activity, "3.jpeg");
            assertEquals(screen.getName(), 320, crop.getWidth());
            assertEquals(480, crop.getHeight());
        }
    }

    @Test
    public void theSavedCropSizeShapesTheReturnedImage() throws Exception {
        PrefManager.savePref(context, PrefManager.PREF_CROP_MODE, context.getString(R.string.portrait));
        PrefManager.savePref(context, PrefManager.PREF_CROP_WIDTH, "480");
        PrefManager.savePref(context, PrefManager.PREF_CROP_HEIGHT, "800");
        Activity activity = startForSlot(UsbImageRotateCropActivity.class, 7);
        activity.findViewById(R.id.btnUpload).performClick();
        pick(activity, image(context, 1000, 1000));
        Bitmap crop = save(activity, "7.jpeg");
        assertEquals(480, crop.getWidth());
        assertEquals(800, crop.getHeight());
    }

    @Test
    public void anySizeImageConfirmedWithYesIsReturnedAtMost120KB() throws Exception {
        File big = image(context, 800, 600);
        File other = image(context, 600, 800);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 2);
            activity.findViewById(R.id.btnUploadAnySize).performClick();
            pick(activity, big);
            answer(DialogInterface.BUTTON_POSITIVE);
            // a later pick refused with No keeps the confirmed image
            activity.findViewById(R.id.btnUploadAnySize).performClick();
            pick(activity, other);
            answer(DialogInterface.BUTTON_NEGATIVE);

            activity.findViewById(R.id.btnSave).performClick();
            byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("imagedata");
            assertTrue(screen.getName() + ": " + jpeg.length, jpeg.length <= 120 * 1024);
            assertEquals(800, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
            assertEquals("2.jpeg", shadowOf(activity).getResultIntent().getStringExtra("imagename"));
        }
    }

    @Test
    public void saveWithNoImageAsksForOneAndStaysOpen() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 1);
            activity.findViewById(R.id.btnSave).performClick();
            assertEquals("Choose image", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.getName(), activity.isFinishing());
            ShadowToast.reset();
        }
    }
}
