package com.mellatix.dynamicqrcode;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.mellatix.dynamicqrcode.prefrence.PrefManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** What the tests share: the picker's answer, test images and the display's address. */
public final class TestSupport {
    private TestSupport() {}

    /** Robolectric answers every MediaStore bitmap with 100x100; this decodes the real image. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    /** Points the app at the server, with Retrofit posting its replies to the main thread. */
    public static void useDisplay(Context context, MockWebServer server) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        PrefManager.savePref(context, PrefManager.URL, server.url("/").toString());
        for (Class<?> client : new Class<?>[]{com.mellatix.dynamicqrcode.interfaces.RetrofitClient.class,
                com.mellatix.dynamicqrcode.utils.RetrofitClient.class}) {
            java.lang.reflect.Field retrofit = client.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            retrofit.set(null, null);
        }
    }

    /** A PNG of noise, so that its JPEG is large. */
    public static File image(Context context, int width, int height) throws IOException {
        Random random = new Random(width * 31L + height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(context.getCacheDir(), "pick_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A file named like a picture that holds text, so it can't be decoded. */
    public static File notAnImage(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "notes.png");
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        return file;
    }

    /** Answers the picker that the activity has just started with the file. */
    public static void pick(Activity activity, File file) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog that asks last, and lets it act. */
    public static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
