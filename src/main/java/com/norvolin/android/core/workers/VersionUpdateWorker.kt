package com.norvolin.android.core.workers

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.norvolin.android.core.utils.VersionUpdateHelper
import com.norvolin.android.core.utils.VersionUpdateHelperImpl

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * WorkManager `Worker` to check for and download app updates.
 *
 * @property  VERSION_UPDATE_WORK_TAG    The tag to group all version update workers.
 * @property  PERMISSIONS_GRANTED        `Data` key of `Boolean` type, indicating if write storage permissions have been granted.
 * @property  DOWNLOAD_PAGE_URL          `Data` key of `String` type, corresponding to the URL of the webpage containing the
 *                                         publicly available `apk`s.
 * @property  APP_SIMPLE_NAME            `Data` key of `String` type, representing the "simplified" name of the app used in the `apk`
 *                                         file name (for example, "transportation-1_1_5.apk").
 * @property  CURRENT_APP_VERSION        `Data` key of `String` type, representing the current installed version of the app.
 * @property  versionUpdateHelper        Used to check for updates.
 *
 * @constructor                          Calls super to initialize the worker.
 *
 */
class VersionUpdateWorker(context: Context,
                          workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        const val TAG = "VersionUpdateWorker"

        private const val VERSION_UPDATE_WORK_TAG = "com.norvolin.android.core.workers"

        const val PERMISSIONS_GRANTED =
            "com.norvolin.android.core.workers.VersionUpdateWorker.PERMISSIONS_GRANTED"
        const val DOWNLOAD_PAGE_URL =
            "com.norvolin.android.core.workers.VersionUpdateWorker.DOWNLOAD_PAGE_URL"
        const val APP_SIMPLE_NAME =
            "com.norvolin.android.core.workers.VersionUpdateWorker.APP_SIMPLE_NAME"
        const val CURRENT_APP_VERSION =
            "com.norvolin.android.core.workers.VersionUpdateWorker.CURRENT_APP_VERSION"

        /** (Re)initializes the periodic update check, which runs every 12 hours while
         *  the device has network access. A check already enqueued for this app is replaced.
         */
        fun initUpdateRequests(context: Context, baseUrl: String) {
            val packMan = context.packageManager
            val packageName = context.packageName
            val packageInfo = packMan.getPackageInfo(packageName, 0)
            val fullAppName = packageInfo.packageName
            val appName = packageInfo.packageName
                .substring(
                    fullAppName.lastIndexOf(".") + 1
                )
            val versionUpdateWorkerData: Data =
                workDataOf(
                    DOWNLOAD_PAGE_URL to "$baseUrl$appName/",
                    APP_SIMPLE_NAME to appName,
                    CURRENT_APP_VERSION to packageInfo.versionName
                )
            val updateRequest = PeriodicWorkRequestBuilder<VersionUpdateWorker>(12, TimeUnit.HOURS)
                .addTag(VERSION_UPDATE_WORK_TAG)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(versionUpdateWorkerData)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                packageName,
                ExistingPeriodicWorkPolicy.REPLACE,
                updateRequest
            )
        }
    }

    private lateinit var versionUpdateHelper: VersionUpdateHelper

    override fun doWork(): Result {
        try {
            val downloadPageUrl: String? =
                inputData.getString(DOWNLOAD_PAGE_URL)
            requireNotNull(downloadPageUrl)
            val appName: String? =
                inputData.getString(APP_SIMPLE_NAME)
            requireNotNull(appName)
            val currentVersion: String? =
                inputData.getString(CURRENT_APP_VERSION)
            requireNotNull(currentVersion)
            val appContext = applicationContext
            versionUpdateHelper = VersionUpdateHelperImpl(appContext)
            val prefMan = PreferenceManager.getDefaultSharedPreferences(appContext)
            val hasDownload: Boolean =
                (prefMan.getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1).compareTo(-1) > 0) //If a download has been fetched and isn't deleted, consider it obtained
            val havePermissionsBeenGranted =
                inputData.getBoolean(PERMISSIONS_GRANTED, false) ||
                        when (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            true -> (appContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED)
                            else -> {
                                (appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED)
                            }
                        }
            return when (!hasDownload && havePermissionsBeenGranted) {
                true -> return requestUpdate(downloadPageUrl, appName, currentVersion)
                else -> {
                    Result.failure()
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Version update request (check/download) rejected: ${e.message}")
            return Result.failure()
        }
    }

    /** Query the update helper for published apk versions and start the download
     *  if the published version is newer than the installed one.
     * @param downloadPageUrl Location of the page that has `.apk`s.
     * @param appName Simplified name of the app used in the file name (for example
     *                  "transportation-1_1_5.apk").
     * @param currentVersion The version_name of the currently installed app.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun requestUpdate(downloadPageUrl: String,
                              appName: String,
                              currentVersion: String): Result {
        Log.i(TAG, "downloadPageURL: $downloadPageUrl")
        Log.i(TAG, "appName: $appName")
        Log.i(TAG, "appVersion: $currentVersion")
        try {
            val publishedVersion: String =
                versionUpdateHelper.fetchPublishedVersionInfo(downloadPageUrl, appName)
            when (publishedVersion.isEmpty()) {
                true -> return Result.failure()
                else -> {
                    when ((versionUpdateHelper.isUpdateNewer(currentVersion, publishedVersion))) {
                        true -> {
                            val apkFileName = getApkName(appName, publishedVersion)
                            val downloadManager =
                                ContextCompat.getSystemService(applicationContext, DownloadManager::class.java)
                            startAPKDownLoad(downloadManager, downloadPageUrl, apkFileName)
                            return Result.success()
                        }
                        else -> {
                            Log.i(TAG,
                                "Current version ($currentVersion) up to date with published version ($publishedVersion).")
                            return Result.retry()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Version update request (check/download) rejected: ${e.message}")
            return Result.retry()
        } catch (e: Exception) {
            Log.e(TAG, "Version update request (check/download) rejected: ${e.message}")
            return Result.failure()
        }
    }

    private fun getApkName(appName: String, publishedVersion: String) =
        "$appName-${publishedVersion.replace(Regex("\\."), "_")}.apk"

    private fun startAPKDownLoad(downloadManager: DownloadManager?,
                                 downloadPageUrl: String,
                                 fileName: String) {
        requireNotNull(downloadManager)
        val apkUrl: String = downloadPageUrl + fileName
        val downloadedAPKPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + fileName
        val apkFile = File(downloadedAPKPath)
        var downloadId: Long
        if (apkFile.exists()) {
            downloadId = downloadManager.addCompletedDownload(
                fileName,
                fileName,
                false,
                "application/vnd.android.package-archive",
                downloadedAPKPath,
                apkFile.length(),
                false
            )
        } else {
            val destination = Uri.parse("file://$downloadedAPKPath")
            val downloadRequest = DownloadManager.Request(Uri.parse(apkUrl))
            downloadRequest.setDestinationUri(destination)
            downloadId = downloadManager.enqueue(downloadRequest)
        }
        saveDownloadToPreference(downloadId, fileName)
    }

    private fun saveDownloadToPreference(downloadId: Long, downloadedAPKPath: String) {
        val prefMan = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        with(prefMan.edit()) {
            putLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, downloadId)
            putString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, downloadedAPKPath)
            apply()
        }
    }
}
