package com.norvolin.android.core.utils;

import java.io.IOException;

/**
 * Finds the newest published version of an app and compares versions. Published apks are named
 * "&lt;app&gt;-x_y_z.apk" (for example "transportation-1_1_5.apk" for version 1.1.5).
 */
public interface VersionUpdateHelper {

    /**
     * Preference key (long) of the DownloadManager id of the downloaded update.
     */
    String KEY_DOWNLOAD_ID = "com.norvolin.android.core.utils.VersionUpdateHelper.DOWNLOAD_ID";

    /**
     * Preference key (String) of the file name of the downloaded update apk.
     */
    String KEY_DOWNLOAD_APK_NAME = "com.norvolin.android.core.utils.VersionUpdateHelper.DOWNLOAD_APK_NAME";

    /**
     * Reads the download page and finds the newest version of the app's apks on it.
     *
     * @param downloadPageUrl URL of the page that lists the apks
     * @param appName         simplified name of the app used in the apk names
     * @return newest published version ("x.y.z"), or an empty string when the page lists none
     * @throws IOException when the page cannot be read
     */
    String fetchPublishedVersionInfo(String downloadPageUrl, String appName) throws IOException;

    /**
     * Forgets the remembered update download, so that the next check downloads again.
     */
    void forgetDownload();

    /**
     * The version of the remembered update download.
     *
     * @return the version ("1.1.5" for "transportation-1_1_5.apk"), or an empty string when no
     * download is remembered
     */
    String getDownloadedVersion();

    /**
     * Compares two versions part by part ("1.10.0" is newer than "1.9.2").
     *
     * @param currentVersion   the installed version
     * @param publishedVersion the published version
     * @return true when the published version is newer than the installed one
     */
    boolean isUpdateNewer(String currentVersion, String publishedVersion);
}
