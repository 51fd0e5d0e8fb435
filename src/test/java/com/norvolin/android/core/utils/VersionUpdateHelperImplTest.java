/*
 * Tests the version helper: how it compares dotted version strings, and how it picks the newest
 * published APK of an app from a download page served by MockWebServer.
 */
package com.norvolin.android.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateHelperImplTest {

    private final VersionUpdateHelper helper = new VersionUpdateHelperImpl(RuntimeEnvironment.getApplication());

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 10 beats 9 where a text comparison would not.
        assertTrue(helper.isUpdateNewer("1.9.2", "1.10.0"));
        assertTrue(helper.isUpdateNewer("1.7", "1.7.1"));
        assertFalse(helper.isUpdateNewer("1.10.0", "1.9.2"));
        // An extra trailing zero part does not count, so 1.2 and 1.2.0 are equal and the update is
        // not newer.
        assertFalse(helper.isUpdateNewer("1.2", "1.2.0"));
        // 1.7.0 is not newer than 1.7.0-debug.
        assertFalse(helper.isUpdateNewer("1.7.0-debug", "1.7.0"));
    }

    @Test
    public void pageGivesItsNewestApkOfTheAppNothingWithoutOneAndAnErrorWhenUnreadable() throws Exception {
        MockWebServer server = new MockWebServer();
        // The three queued answers go in order to the three calls below. Names of another app are
        // skipped and underscores read as dots, so 1_10_0 gives 1.10.0.
        server.enqueue(new MockResponse().setBody("transportation-1_10_0.apk transportation-1_9_0.apk other-3_0_0.apk"));
        server.enqueue(new MockResponse().setBody("other-3_0_0.apk transportation.apk"));
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/").toString();
        try {
            assertEquals("1.10.0", helper.fetchPublishedVersionInfo(url, "transportation"));
            // A page with no versioned APK of the app gives an empty string, not an error.
            assertEquals("", helper.fetchPublishedVersionInfo(url, "transportation"));
            // The 404 answer must raise an IOException.
            helper.fetchPublishedVersionInfo(url, "transportation");
            fail("an unreadable page must throw");
        } catch (IOException expected) {
            // the worker retries later
        } finally {
            server.shutdown();
        }
    }
}
