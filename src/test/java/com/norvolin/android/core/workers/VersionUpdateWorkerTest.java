/*
 * Tests the worker that reads a download page, queues a newer APK with the DownloadManager, and
 * the login screen that acts on that download. runWorker serves one page from a MockWebServer and
 * calls doWork directly with the worker's input keys, with the current version set to 1.7.0. The
 * download id and APK name the worker stores in the default shared preferences are the state that
 * later runs and the login screen read. logInWithCachedUser persists one mobile user and logs in
 * by PIN, so the login's handling of a stored download can be seen.
 */
package com.norvolin.android.core.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.utils.VersionUpdateHelper;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer downloadPage = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        downloadPage.start();
        // Granted by default; one test denies it to show the worker giving up before it fetches
        // anything.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        downloadPage.shutdown();
    }

    /** Runs the worker as WorkManager would, with the data that initUpdateRequests gives it. */
    private ListenableWorker.Result runWorker(int status, String page) {
        // Each run gets exactly one queued answer, served at the page's path.
        downloadPage.enqueue(new MockResponse().setResponseCode(status).setBody(page));
        Data input = new Data.Builder()
                .putString(VersionUpdateWorker.DOWNLOAD_PAGE_URL, downloadPage.url("/android/transportation/").toString())
                .putString(VersionUpdateWorker.APP_SIMPLE_NAME, "transportation")
                .putString(VersionUpdateWorker.CURRENT_APP_VERSION, "1.7.0")
                .build();
        // An inline executor with run attempt 0; doWork is called directly, so no WorkManager is
        // involved.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new VersionUpdateWorker(app, parameters).doWork();
    }

    @Test
    public void newerPublishedApkIsDownloadedAndRememberedOnce() {
        // The page lists 1.6.0, 1.8.0 and another app's 2.0.0; only 1.8.0 both belongs to the app
        // and is newer than 1.7.0.
        ListenableWorker.Result result = runWorker(200, "<a href=\"transportation-1_6_0.apk\">1.6.0</a>"
                + "<a href=\"transportation-1_8_0.apk\">1.8.0</a><a href=\"other-2_0_0.apk\">other</a>");

        assertEquals(ListenableWorker.Result.success(), result);
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        long downloadId = preferences.getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1);
        // The download URL is the APK name resolved against the page URL.
        assertEquals(downloadPage.url("/android/transportation/transportation-1_8_0.apk").toString(),
                shadowOf(shadowOf(downloadManager).getRequest(downloadId)).getUri().toString());
        assertEquals("transportation-1_8_0.apk", preferences.getString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, null));

        // A remembered download is not fetched again.
        assertEquals(ListenableWorker.Result.failure(), runWorker(200, "transportation-1_9_0.apk"));
        // Only the first run enqueued a request; the run that saw 1.9.0 ended in failure instead
        // of a second download.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void samePublishedVersionRetriesLater() {
        // A published version equal to the current one is not newer, so the worker asks for a
        // retry and stores no download.
        assertEquals(ListenableWorker.Result.retry(), runWorker(200, "transportation-1_7_0.apk"));
        assertFalse(preferences.contains(VersionUpdateHelper.KEY_DOWNLOAD_ID));
    }

    @Test
    public void unreadablePageRetriesAndWithoutStoragePermissionNothingIsRead() {
        // A 503 page cannot be read, which leads to a retry.
        assertEquals(ListenableWorker.Result.retry(), runWorker(503, ""));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ListenableWorker.Result.failure(), runWorker(200, "transportation-1_8_0.apk"));
        // The page was fetched once, by the 503 run, so without the permission the worker fails
        // before it reads the page.
        assertEquals(1, downloadPage.getRequestCount());
    }

    private LoginActivity logInWithCachedUser() {
        // Persists a mock user keyed by 123 under the mobile users cache, then logs in with that
        // PIN.
        ResponseHelperFactory.getResponseHelper(app).persistMap(
                Collections.singletonMap("123", MobileUser.mock()), "TransportationFetchService.fetch.mobileUsers");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops anything the screen started while opening, so the next started activity is the one
        // the login started.
        shadowOf(activity).clearNextStartedActivities();
        ((EditText) activity.findViewById(R.id.input_pin_code)).setText("123");
        activity.findViewById(R.id.login_login_button).performClick();
        // Runs the posted work, so the login has finished before the test checks what it started.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void downloadedNewerUpdateHoldsTheLoginBackUntilInstalled() {
        runWorker(200, "transportation-1_8_0.apk");
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        long downloadId = preferences.getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1);
        // Marks the queued download as complete.
        shadowOf(shadowOf(downloadManager).getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        LoginActivity activity = logInWithCachedUser();
        // No next screen is started, because the login stops at the install dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog names the version read from the APK name, 1_8_0 as 1.8.0.
        assertEquals(app.getString(R.string.base_update_install_to_continue, "1.8.0"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void installedOrFailedDownloadIsForgottenAndTheLoginGoesOn() {
        // Stores download id 5, which the download manager never saw, with an APK of the current
        // version 1.7.0.
        preferences.edit().putLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, 5)
                .putString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, "transportation-1_7_0.apk").commit();

        LoginActivity activity = logInWithCachedUser();
        // The login goes on to action selection, and the stored download id is removed.
        assertEquals("com.norvolin.transportation.actionselection.ActionSelectionActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences.contains(VersionUpdateHelper.KEY_DOWNLOAD_ID));
    }
}
