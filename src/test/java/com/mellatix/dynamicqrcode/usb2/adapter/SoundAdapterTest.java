/*
 * Robolectric tests that build SoundAdapter and SoundAdapter2 from JSON replies parsed by Gson,
 * lay them out in a real RecyclerView, and check each row's title and the calls fired by tapping
 * its icons. The shared callback records each ActionCallback call as a string in actions, so
 * checkRows can compare the exact calls and their order. show must measure and lay out the list
 * before checkRows reads its children, because RecyclerView creates row views only during layout.
 */
package com.mellatix.dynamicqrcode.usb2.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mellatix.dynamicqrcode.R;
import com.mellatix.dynamicqrcode.interfaces.ActionCallback;
import com.mellatix.dynamicqrcode.usb2.ImageResponse;
import com.mellatix.dynamicqrcode.usb2.ImageResponse2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sound file lists: a row a file, with play and delete reported to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class SoundAdapterTest {
    /**
     * Filled in call order by the callback below; JUnit makes a new test instance per test method,
     * so each test starts with an empty list.
     */
    private final List<String> actions = new ArrayList<>();
    private final ActionCallback callback = new ActionCallback() {
        public void actionDelete(String fileName) { actions.add("delete " + fileName); }
        public void actionPlay(String fileName) { actions.add("play " + fileName); }
        public void actionEdit(int positionAdapter, String fileName) { actions.add("edit " + fileName); }
        public void actionDeleteVolume(String fileName) { actions.add("deleteVolume " + fileName); }
    };

    /** Shows the adapter's rows in a RecyclerView of a running activity. */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The exact 480x800 measure and layout make the rows exist as children as soon as show
        // returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void checkRows(RecyclerView list, String first, String second) {
        assertEquals(2, list.getChildCount());
        assertEquals("File Name: " + first, ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("File Name: " + second, ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        // Only these two taps happen, so the expected list also shows that no other callback
        // fired; the delete icon reports actionDeleteVolume, not actionDelete.
        list.getChildAt(1).findViewById(R.id.ivPlay).performClick();
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertEquals(List.of("play " + second, "deleteVolume " + first), actions);
    }

    @Test
    public void soundAdapterShowsFilesAndReportsTaps() {
        // Parsing real JSON checks that ImageResponse reads its list from the "files" key.
        ImageResponse reply = new Gson().fromJson("{\"files\":[{\"filename\":\"a.mp3\"},{\"filename\":\"b.mp3\"}]}", ImageResponse.class);
        // The first constructor argument is null here, so laying out rows and handling taps must
        // not need it.
        checkRows(show(new SoundAdapter(null, reply.getFiles(), callback)), "a.mp3", "b.mp3");
    }

    @Test
    public void soundAdapter2ShowsMp3FilesAndReportsTaps() {
        // ImageResponse2 reads its list from "mp3files" instead.
        ImageResponse2 reply = new Gson().fromJson("{\"mp3files\":[{\"filename\":\"c.mp3\"},{\"filename\":\"d.mp3\"}]}", ImageResponse2.class);
        checkRows(show(new SoundAdapter2(null, reply.getFiles(), callback)), "c.mp3", "d.mp3");
    }
}
