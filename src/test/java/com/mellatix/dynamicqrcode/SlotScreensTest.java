/*
 * Drives the three slot screens the way a user would: start with a "position" extra, press an
 * upload button, answer the picker through TestSupport.pick, confirm where a dialog asks, press
 * save, and read the JPEG and name from the result intent. Further cases feed the crop view
 * synthetic touch events and call its setImage and getCroppedBitmap by reflection, checking from
 * pixel colours which part of the image ended up in the crop. The touch helpers advance the main
 * looper's clock between events, so each gesture has real timing.
 */
package com.mellatix.dynamicqrcode;

import static com.mellatix.dynamicqrcode.TestSupport.answer;
import static com.mellatix.dynamicqrcode.TestSupport.image;
import static com.mellatix.dynamicqrcode.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The three screens that prepare one image for a numbered slot and hand it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaShadow.class)
public class SlotScreensTest {
    /**
     * Each shared case loops over this list and passes the class name as the assertion message, so
     * a failure names the screen.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            WifiImageRotateCropActivity.class, UsbImageRotateCropActivity.class, ImageRotateCropActivity.class);
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The position extra selects the spinner's slot and gives the returned name, e.g. 3 gives
     * "3.jpeg".
     */
    private Activity startForSlot(Class<? extends Activity> screen, int position) {
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("position", position)).setup().get();
    }

    /** Saves and returns the JPEG that the screen hands back as "imagedata". */
    static Bitmap save(Activity activity, String name) {
        activity.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the screen with RESULT_OK; a missing image or name would fail
        // here before any decoding.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(name, result.getStringExtra("imagename"));
        byte[] jpeg = result.getByteArrayExtra("imagedata");
        // Joins the first two bytes into one number, e.g. 0xFF and 0xD8 give 0xFFD8, the JPEG
        // start-of-image marker, so a PNG or other encoding fails here.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void eachScreenReturnsTheSlotsCroppedImage() throws Exception {
        // With no crop size saved, a 640x960 pick comes back as 320x480, the same 2:3 shape at
        // half the size.
        File picked = image(context, 640, 960);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 3);
            // The spinner's selected item is compared with the Integer 3, so its items are
            // expected to be boxed numbers.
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
        // The size is saved before the screen starts, so the screen picks it up without the dialog
        // being opened.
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
        // Noise images compress badly, so their JPEGs are large and the 120 KB limit must actually
        // be enforced.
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
            // The second pick, 600 wide, is refused; a returned width of 800 proves the first
            // image was kept and that its size was not scaled down to fit.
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
            // Clearing the toasts makes the next screen's check see only its own toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void anUnreadablePickAsksNothingAndKeepsTheScreenOpen() throws Exception {
        File text = TestSupport.notAnImage(context);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 1);
            activity.findViewById(R.id.btnUploadAnySize).performClick();
            pick(activity, text);
            // A file that can't be decoded must not reach the Yes/No dialog; the latest dialog
            // stays null for every screen.
            assertNull(screen.getName(), ShadowAlertDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * Builds one MotionEvent with a pointer per x value, ids 0 upward, all at the same y and
     * sharing the gesture's down time, then advances the main looper by 10 ms so consecutive
     * events are spaced in time.
     */
    private static void touch(View view, long down, int action, float[] xs, float y) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = y;
        }
        // After the pointer arrays come meta state and button state 0, x and y precision 1, and
        // device id, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** One finger from (x0, y0) to (x1, y1). */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Idling a second first separates this gesture in time from any earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, new float[]{x0}, y0);
        // Ten evenly spaced moves, e.g. from x 590 to 510 the finger steps 8 px each time.
        for (int i = 1; i <= 10; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, new float[]{x0 + (x1 - x0) * i / 10}, y0 + (y1 - y0) * i / 10);
        }
        touch(view, down, MotionEvent.ACTION_UP, new float[]{x1}, y1);
    }

    /** Two fingers on a line through (x, y), spread from 200 px apart to 2000, a zoom held at 5x. */
    private static void spread(View view, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        // Shifting index 1 into the action bits makes the POINTER_DOWN and POINTER_UP events refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, down, MotionEvent.ACTION_DOWN, new float[]{x - 100}, y);
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | second, new float[]{x - 100, x + 100}, y);
        // half takes the values 190, 280 and so on up to exactly 1000, ten moves in all.
        for (int half = 190; half <= 1000; half += 90) {
            touch(view, down, MotionEvent.ACTION_MOVE, new float[]{x - half, x + half}, y);
        }
        // The second finger lifts first, then the first finger ends the gesture with ACTION_UP.
        touch(view, down, MotionEvent.ACTION_POINTER_UP | second, new float[]{x - 1000, x + 1000}, y);
        touch(view, down, MotionEvent.ACTION_UP, new float[]{x - 1000}, y);
    }

    /**
     * The crop view's class is not named here, so getCroppedBitmap is found and called by
     * reflection on the view's own type.
     */
    private static Bitmap crop(View view) throws Exception {
        Method crop = view.getClass().getMethod("getCroppedBitmap");
        return (Bitmap) crop.invoke(view);
    }

    @Test
    public void aSmallImageCroppedWholeIsStillShown() throws Exception {
        // A 100x100 picture is smaller than the 320x480 output, yet the saved crop is still 320
        // wide.
        File small = image(context, 100, 100);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = startForSlot(screen, 1);
            View view = activity.findViewById(R.id.cropImageView);
            activity.findViewById(R.id.btnUpload).performClick();
            pick(activity, small);
            // the image goes to the view's far corner, or the frame shrinks onto it: either way the
            // frame covers the whole picture
            drag(view, 60, 60, 20, 20);
            assertEquals(320, save(activity, "1.jpeg").getWidth());
            // Drawing the view into an offscreen bitmap after the save checks only that drawing
            // completes without an exception.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h960dp")
    public void aPinchAfterPanningKeepsThePan() throws Exception {
        // each pixel's red is its x and its green its y
        int[] pixels = new int[1000 * 1000];
        for (int i = 0; i < pixels.length; i++) {
            // Red and green keep only the low 8 bits, e.g. x 180 gives red 180 but x 300 gives red
            // 44, so the expected values must stay below 256.
            pixels[i] = 0xFF000000 | (i % 1000 & 0xFF) << 16 | (i / 1000 & 0xFF) << 8;
        }
        for (Class<? extends Activity> screen : SCREENS) {
            View view = startForSlot(screen, 1).findViewById(R.id.cropImageView);
            view.getClass().getMethod("setImage", Bitmap.class).invoke(view, Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888));
            // Where the crop frame's left edge falls over the image, as the test expects it per
            // screen: 0 for ImageRotateCropActivity and 100 for the other two.
            int frameLeft = screen == ImageRotateCropActivity.class ? 0 : 100;
            // Dragging 80 px to the left pans the image, so the crop's top-left pixel moves 80 px
            // right in the image, e.g. red 180 when the frame starts at 100.
            drag(view, 590, 90, 510, 90);
            assertEquals(frameLeft + 80, crop(view).getPixel(0, 0) >> 16 & 0xFF);
            spread(view, 320, 700);
            int corner = crop(view).getPixel(0, 0);
            // After the 5x zoom the same corner covers a fifth of the distance, e.g. (100 + 80) /
            // 5 gives red 36 and 100 / 5 gives green 20, using integer division; red keeping its
            // share of the pan shows the pinch did not undo it.
            assertEquals(screen.getName(), (frameLeft + 80) / 5, corner >> 16 & 0xFF);
            assertEquals(frameLeft / 5, corner >> 8 & 0xFF);
        }
    }
}
