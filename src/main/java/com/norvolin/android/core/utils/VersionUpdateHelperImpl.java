/*
 * Finds the newest app version listed on a download page and compares dotted versions by number.
 * fetchPublishedVersionInfo downloads the page with this object's own OkHttp client, pulls the
 * version out of each of the app's apk names, and keeps the largest one using isUpdateNewer.
 * getDownloadedVersion takes the apk name stored in the default shared preferences and extracts
 * its version the same way. forgetDownload removes both stored keys, so the next check downloads
 * again.
 */
package com.norvolin.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the download page over HTTP and compares the versions in the apk names on it. The
 * remembered download is kept in the default shared preferences.
 */
public class VersionUpdateHelperImpl implements VersionUpdateHelper {

    /**
     * Version part of an apk name: "-1_1_5.apk" gives "1_1_5".
     */
    private static final String APK_VERSION = "-(\\d+(?:_\\d+)*)\\.apk";
    /**
     * Anchored at the end, so only a version that ends the stored name counts; "x-1_1_5.apk.bak"
     * has no match.
     */
    private static final Pattern DOWNLOADED_APK_VERSION = Pattern.compile(APK_VERSION + "$");

    private final SharedPreferences preferences;
    private final OkHttpClient client;

    public VersionUpdateHelperImpl(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.client = new OkHttpClient();
    }

    /**
     * Every "&lt;appName&gt;-x_y_z.apk" on the page counts, wherever it stands (link or text).
     */
    @Override
    public String fetchPublishedVersionInfo(String downloadPageUrl, String appName) throws IOException {
        Request request = new Request.Builder().url(downloadPageUrl).build();
        String page;
        // try-with-resources closes the response, and with it the body, on every path, including
        // the thrown IOException.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Download page " + downloadPageUrl + " answered " + response.code());
            }
            page = body.string();
        }

        // appName is quoted so that dots or other regex characters in it match literally; group 1
        // holds only digits and underscores.
        Matcher matcher = Pattern.compile(Pattern.quote(appName) + APK_VERSION).matcher(page);
        String newestVersion = "";
        while (matcher.find()) {
            String version = matcher.group(1).replace('_', '.');
            // The first match is taken as it is, and a later match replaces it only when strictly
            // newer. For example, "1_9_2" followed by "1_10_0" ends at "1.10.0", and an equal
            // duplicate changes nothing.
            if (newestVersion.isEmpty() || isUpdateNewer(newestVersion, version)) {
                newestVersion = version;
            }
        }
        return newestVersion;
    }

    @Override
    public void forgetDownload() {
        preferences.edit()
                .remove(KEY_DOWNLOAD_ID)
                .remove(KEY_DOWNLOAD_APK_NAME)
                .apply();
    }

    @Override
    public String getDownloadedVersion() {
        // A missing name, or one not ending in a version and ".apk", finds no match and returns an
        // empty version.
        Matcher matcher = DOWNLOADED_APK_VERSION.matcher(preferences.getString(KEY_DOWNLOAD_APK_NAME, ""));
        return matcher.find() ? matcher.group(1).replace('_', '.') : "";
    }

    /**
     * A missing part counts as 0 ("1.2" equals "1.2.0"); a part is read up to its first non-digit
     * ("1.7.0-debug" is 1.7.0).
     */
    @Override
    public boolean isUpdateNewer(String currentVersion, String publishedVersion) {
        String[] current = currentVersion.split("\\.");
        String[] published = publishedVersion.split("\\.");
        // The loop runs to the longer length so that trailing parts count: comparing "1.2" with
        // "1.2.1" checks 0 against 1 at index 2 and returns true.
        for (int i = 0; i < Math.max(current.length, published.length); i++) {
            long currentPart = i < current.length ? leadingNumber(current[i]) : 0;
            long publishedPart = i < published.length ? leadingNumber(published[i]) : 0;
            if (publishedPart != currentPart) {
                // The first part that differs decides; equal versions run past the loop and are
                // not newer.
                return publishedPart > currentPart;
            }
        }
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digit, such as "rc1", counts as 0. A run of digits too long for a
        // long makes parseLong throw NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
