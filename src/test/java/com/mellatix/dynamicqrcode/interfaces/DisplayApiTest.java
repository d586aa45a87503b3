/*
 * Points the app's Retrofit clients at a MockWebServer whose address TestSupport.useDisplay saves
 * as the display's, queues canned replies, and checks both sides: the path and query each call
 * sends, and how Gson reads the reply bodies into the usb2 response types. Replies are served in
 * the order they were queued and takeRequest returns requests in the order they arrived, so each
 * check pairs with the call just made. The last case replaces the saved address to see what the
 * client falls back to.
 */
package com.mellatix.dynamicqrcode.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.mellatix.dynamicqrcode.TestSupport;
import com.mellatix.dynamicqrcode.prefrence.PrefManager;
import com.mellatix.dynamicqrcode.usb2.ImageResponse;
import com.mellatix.dynamicqrcode.usb2.ImageResponse2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The display's HTTP API, through the client that the app builds on its saved address. */
@RunWith(RobolectricTestRunner.class)
public class DisplayApiTest {
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so setUp can
     * already read its url.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Besides saving the server's address, useDisplay clears the retrofit field of both client
        // classes, so each builds a client on this server's address.
        TestSupport.useDisplay(context, server);
    }

    /**
     * Each call goes through RetrofitClient.getClient, so the address in effect is the one read
     * from the preferences at that moment.
     */
    private RequestInterface display() {
        return RetrofitClient.getClient(context).create(RequestInterface.class);
    }

    @Test
    public void listRepliesReadIntoTheirResponses() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"files\":[{\"filename\":\"1.jpeg\",\"size\":2048},{\"filename\":\"2.jpeg\",\"size\":10}],"
                + "\"totalBytes\":1000000,\"usedBytes\":2058,\"availableBytes\":997942}"));
        // The second reply has no usedBytes and no size for its file, which tests how missing
        // fields are read.
        server.enqueue(new MockResponse().setBody("{\"files\":[{\"filename\":\"1.jpeg\"}],\"mp3files\":[{\"filename\":\"bell.mp3\",\"size\":512}],\"totalBytes\":9}"));

        // The body is read as a raw string and parsed with Gson here, so the test checks the JSON
        // mapping of the response classes.
        ImageResponse images = new Gson().fromJson(display().list().execute().body().string(), ImageResponse.class);
        assertEquals("/api/list", server.takeRequest().getPath());
        assertEquals(2, images.getFiles().size());
        assertEquals("2.jpeg", images.getFiles().get(1).getFilename());
        assertEquals(2048, images.getFiles().get(0).getSize());
        // The byte totals are compared as Long objects, so a missing field reads as null, as
        // checked further down.
        assertEquals(Long.valueOf(1000000), images.getTotalBytes());
        assertEquals(Long.valueOf(2058), images.getUsedBytes());
        assertEquals(Long.valueOf(997942), images.getAvailableBytes());

        ImageResponse2 sounds = new Gson().fromJson(display().listMp3().execute().body().string(), ImageResponse2.class);
        assertEquals("/api/listMP3", server.takeRequest().getPath());
        assertEquals(1, sounds.getFiles().size());
        assertEquals("bell.mp3", sounds.getFiles().get(0).getFilename());
        assertEquals(512, sounds.getFiles().get(0).getSize());
        assertNull(sounds.getUsedBytes());
    }

    @Test
    public void commandsCarryTheirValuesAndHandBackTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("volume 20"));
        // The value travels as the volume query parameter and the plain-text reply comes back
        // unchanged.
        assertEquals("volume 20", display().setVolumeDirect("20").execute().body().string());
        assertEquals("/setVolumeDirect?volume=20", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("ok"));
        display().getQrCode("a+b/c=", "upi://pay", "10", "Co", "Shop").execute();
        HttpUrl qr = server.takeRequest().getRequestUrl();
        assertEquals("/Displayqrcode", qr.encodedPath());
        // queryParameter decodes the query, so "a+b/c=" reading back unchanged shows the plus,
        // slash and equals signs were encoded on the way out and not turned into a space.
        assertEquals("a+b/c=", qr.queryParameter("qrcodebase64"));
        assertEquals("Shop", qr.queryParameter("shopnm"));
    }

    @Test
    public void theOlderClientReachesTheSavedAddressToo() throws Exception {
        server.enqueue(new MockResponse().setBody("welcome shown"));
        // The older client in the utils package gets the server's address too, because useDisplay
        // cleared its cached field as well.
        com.mellatix.dynamicqrcode.utils.RequestInterface older = com.mellatix.dynamicqrcode.utils.RetrofitClient.getClient(context)
                .create(com.mellatix.dynamicqrcode.utils.RequestInterface.class);
        assertEquals("welcome shown", older.getWelcomeStatus("img", "Hello").execute().body().string());
        HttpUrl welcome = server.takeRequest().getRequestUrl();
        assertEquals("/DisplayWelcomeMessage", welcome.encodedPath());
        assertEquals("Hello", welcome.queryParameter("title"));
    }

    @Test
    public void theDefaultAddressIsSavedOnlyWhileNoneIs() {
        // Saving an empty address overrides the server's one from setUp, so getClient must fall
        // back to its default.
        PrefManager.savePref(context, PrefManager.URL, "");
        // The client's base URL ends in a slash while the value saved back has none, so both forms
        // are checked.
        assertEquals("http://203.0.113.10/", RetrofitClient.getClient(context).baseUrl().toString());
        assertEquals("http://203.0.113.10", PrefManager.getPref(context, PrefManager.URL));
    }
}
