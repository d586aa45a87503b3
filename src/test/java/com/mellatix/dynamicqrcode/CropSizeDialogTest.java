/*
 * Opens the crop size dialog from the menu on the three crop screens and checks it through its
 * views and the values it leaves in PrefManager. The cases cover which width and height each
 * orientation fills in, refusing empty fields with a toast, showing a saved size again, seeding
 * from a 3.5 inch display size, and the saved size shaping the image a slot screen returns.
 * Preferences written through this application context are the ones the screens read, so a test
 * can set them before a screen starts and check them after a save.
 */
package com.mellatix.dynamicqrcode;

import static com.mellatix.dynamicqrcode.TestSupport.image;
import static com.mellatix.dynamicqrcode.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellatix.dynamicqrcode.prefrence.PrefManager;
import com.mellatix.dynamicqrcode.usb2.UsbImageRotateCropActivity;
import com.mellatix.dynamicqrcode.wifi_http.WifiImageRotateCropActivity;
import com.mellatix.dynamicqrcode.wifi_http.Wifi_CropSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The crop size dialog behind the menu item upi_setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaShadow.class)
public class CropSizeDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the dialog shown last, so it relies on the menu click showing the dialog before
     * clickMenuItem returns.
     */
    private static Dialog open(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.upi_setting);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        return PrefManager.getPref(context, key);
    }

    @Test
    public void savingANewSizeRetitlesTheWifiScreen() {
        // setup runs create, start and resume, so the menu and the title view exist before the
        // dialog is opened.
        ActivityController<Wifi_CropSettingActivity> screen = Robolectric.buildActivity(Wifi_CropSettingActivity.class).setup();
        Activity before = screen.get();
        Dialog dialog = open(before);
        ((RadioButton) dialog.findViewById(R.id.rb_portrait)).setChecked(true);
        assertEquals("480", text(dialog, R.id.et_width));
        assertEquals("800", text(dialog, R.id.et_height));
        ((EditText) dialog.findViewById(R.id.et_width)).setText("600");
        // A save whose follow-up is posted to the main thread only lands once the looper is idled
        // on the next line.
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("600", pref(PrefManager.PREF_CROP_WIDTH));
        assertEquals("800", pref(PrefManager.PREF_CROP_HEIGHT));
        assertEquals(context.getString(R.string.portrait), pref(PrefManager.PREF_DISPLAY_MODE));
        assertFalse(dialog.isShowing());
        // After the save the controller holds a new activity instance, so the title is read from
        // screen.get() and not from the one kept in before.
        assertNotSame(before, screen.get());
        // The title is the crop_setting string followed by the size in brackets, e.g. a width of
        // 600 and a height of 800 give "(600x800)".
        assertEquals(context.getString(R.string.crop_setting) + "(600x800)", ((TextView) screen.get().findViewById(R.id.tvMenuTitle)).getText().toString());
    }

    @Test
    public void landscapeFills800x480AndEmptyFieldsAreRefused() {
        // The same checks run on each of the three screens that offer the menu item.
        for (Class<? extends Activity> type : java.util.Arrays.asList(
                Wifi_CropSettingActivity.class, WifiImageRotateCropActivity.class, UsbImageRotateCropActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            Dialog dialog = open(activity);
            ((RadioButton) dialog.findViewById(R.id.rb_portrait)).setChecked(true);
            ((RadioButton) dialog.findViewById(R.id.rb_landscape)).setChecked(true);
            assertEquals("800", text(dialog, R.id.et_width));
            assertEquals("480", text(dialog, R.id.et_height));
            // The saved width is read before the refused saves, so that the later check proves
            // neither of them wrote to the preferences.
            String width = pref(PrefManager.PREF_CROP_WIDTH);

            ((EditText) dialog.findViewById(R.id.et_width)).setText("");
            dialog.findViewById(R.id.btn_save).performClick();
            assertEquals("Enter Width", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.et_width)).setText("700");
            ((EditText) dialog.findViewById(R.id.et_height)).setText("");
            dialog.findViewById(R.id.btn_save).performClick();
            assertEquals("Enter Height", ShadowToast.getTextOfLatestToast());
            assertEquals(width, pref(PrefManager.PREF_CROP_WIDTH));

            // Closing through iv_close must dismiss the dialog without a save; the message names
            // the screen that failed.
            dialog.findViewById(R.id.iv_close).performClick();
            assertFalse(type.getName(), dialog.isShowing());
        }
    }

    @Test
    public void reopeningTheDialogShowsTheSavedSize() {
        // The size is stored before any screen starts, so each dialog must read it from the
        // preferences when it opens.
        PrefManager.savePref(context, PrefManager.PREF_CROP_MODE, context.getString(R.string.portrait));
        PrefManager.savePref(context, PrefManager.PREF_CROP_WIDTH, "600");
        PrefManager.savePref(context, PrefManager.PREF_CROP_HEIGHT, "900");
        for (Class<? extends Activity> type : java.util.Arrays.asList(
                Wifi_CropSettingActivity.class, WifiImageRotateCropActivity.class, UsbImageRotateCropActivity.class)) {
            Dialog dialog = open(Robolectric.buildActivity(type).setup().get());
            assertEquals(type.getName(), "600", text(dialog, R.id.et_width));
            assertEquals("900", text(dialog, R.id.et_height));
            assertTrue(((RadioButton) dialog.findViewById(R.id.rb_portrait)).isChecked());
        }
    }

    @Test
    public void aThreePointFiveInchDisplaySeeds320x480PortraitOnFirstOpening() {
        // Only the display size is stored; on first opening the dialog must write 320, 480 and
        // portrait to the preferences as well as into its fields.
        PrefManager.savePref(context, PrefManager.PREF_DISPLAY_SIZE, context.getString(R.string._3_5_inch));
        Dialog dialog = open(Robolectric.buildActivity(WifiImageRotateCropActivity.class).setup().get());
        assertEquals("320", pref(PrefManager.PREF_CROP_WIDTH));
        assertEquals("480", pref(PrefManager.PREF_CROP_HEIGHT));
        assertEquals(context.getString(R.string.portrait), pref(PrefManager.PREF_CROP_MODE));
        assertEquals("320", text(dialog, R.id.et_width));
        assertEquals("480", text(dialog, R.id.et_height));
    }

    @Test
    public void portraitSavedOnceShapesTheSlotScreensCrop() throws Exception {
        // The position extra 5 is the slot, which is why the returned image must be named
        // "5.jpeg".
        ActivityController<WifiImageRotateCropActivity> screen = Robolectric.buildActivity(WifiImageRotateCropActivity.class,
                new Intent(context, WifiImageRotateCropActivity.class).putExtra("position", 5)).setup();
        Dialog dialog = open(screen.get());
        ((RadioButton) dialog.findViewById(R.id.rb_portrait)).setChecked(true);
        // Saving with portrait and the filled-in fields unchanged stores 480x800, so a 1000x1000
        // pick comes back cropped to exactly that size.
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = screen.get();
        activity.findViewById(R.id.btnUpload).performClick();
        pick(activity, image(context, 1000, 1000));
        Bitmap crop = SlotScreensTest.save(activity, "5.jpeg");
        assertEquals(480, crop.getWidth());
        assertEquals(800, crop.getHeight());
    }
}
