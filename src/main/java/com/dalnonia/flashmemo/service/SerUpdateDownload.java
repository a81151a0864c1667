/*
 * Downloads and installs a newer APK when the update check offers one. On the background thread it
 * reruns SerUpdateCheck.getUpdateInfo. It then either fetches a full zipped APK when no backup APK
 * exists, or fetches a binary patch and applies it to the backup with PatchUtils. Both paths
 * accept the new APK only if its MD5 matches the server's. On the main thread it reports the
 * outcome to the callback and, on success, launches the package installer and ends the process.
 */
package com.dalnonia.flashmemo.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.UpdateHelper;
import com.dalnonia.simpleFunction.XZip;
import com.cundong.utils.PatchUtils;

import java.io.File;

public class SerUpdateDownload extends BaseSer {


    static {
        // Loads the native "apkpatch" library once when the class is initialised; if it can't be
        // found, UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("apkpatch");
    }

    private UpdateHelper updateHelper;
    private SerDownloadFile serDownloadFile;
    private SerUpdateCheck serUpdateCheck;
    private Callback callBack;
    private String ticket;
    private String localVersion;
    /**
     * Backup APK path captured once in the constructor; mergeApk patches this file.
     */
    private String localApkPath;

    public SerUpdateDownload(DatabaseOpenHelper dbHelper, String ticket,
                             String localVersion, Callback callback) {
        super(dbHelper);
        updateHelper = new UpdateHelper(dbHelper.context);
        serDownloadFile = new SerDownloadFile(dbHelper);
        // The inner checker gets a null callback so onCall fires only once, from this class's own
        // callback below.
        serUpdateCheck = new SerUpdateCheck(dbHelper, ticket, localVersion, null);
        this.localVersion = localVersion;
        this.ticket = ticket;
        localApkPath = updateHelper.getBackupApkPath();
        this.callBack = callback;
        if (callBack != null) {
            callBack.onCall();
        }
    }

    public void createNewApk() {
        DownloadThread downloadTh = new DownloadThread();
        downloadTh.execute("");

    }

    /**
     * serverVersion and serverApkMd5 are written in doInBackground and read in onPostExecute,
     * which AsyncTask runs after the background step.
     */
    class DownloadThread extends AsyncTask<String, Integer, String> {

        String serverVersion, serverApkMd5;

        protected String doInBackground(String... strParam) {
            try {
                boolean isSuccessed = false;
                String downloadResult = "false";
                // Only a successful check that reports an update reaches the download branches;
                // otherwise the task result is "false".
                boolean isUpdateInfo = serUpdateCheck.getUpdateInfo();
                if (!isUpdateInfo) {
                    downloadResult = "false";
                } else if (!serUpdateCheck.getIsUpdate()) {
                    downloadResult = "false";
                } else {
                    serverVersion = serUpdateCheck.getServerVersion();
                    serverApkMd5 = serUpdateCheck.getServerApkMd5();
                    File fileBackupApk = new File(updateHelper.getBackupApkPath());
                    // With no backup APK there is nothing to patch, so the whole installer is
                    // downloaded; otherwise only the patch is fetched and merged.
                    if (!fileBackupApk.exists()) {
                        isSuccessed = downloadApk();
                    } else {
                        boolean isDowloadPatch = downloadPatch();
                        if (isDowloadPatch) {
                            isSuccessed = mergeApk(serverVersion, serverApkMd5);
                        }
                    }
                    downloadResult = String.valueOf(isSuccessed);
                }
                return downloadResult;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(getClass().getName(), "DownloadThread error", ex);
            }
            return "false";

        }

        protected void onPostExecute(String result) {
            try {
                String apkPath = "";
                // Only "true" counts as success; any other result keeps apkPath empty, so the
                // callback gets false and nothing is installed.
                if (Boolean.valueOf(result)) {
                    apkPath = updateHelper.getNewApkPath(serverVersion);
                }
                if (callBack != null) {
                    callBack.onComplete(apkPath.length() > 0);
                }
                if (apkPath.length() > 0) {
                    installAPK(apkPath);
                } else {
                    Log.v(getClass().getName(), "apkPath is empty ");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(getClass().getName(), "SerUpdateDownload reeor", ex);
            }

        }
    }

    private boolean downloadPatch() {

        boolean result = false;
        try {
            String savePath = updateHelper.getPatchPath();
            File localFile = new File(savePath);
            // deleteOnExit doesn't remove an existing patch now; it only schedules deletion for
            // when the VM exits.
            localFile.deleteOnExit();
            String url = Option.UPDATE_HOST + "apkUpdate/?"
                    + localVersion;
            boolean downloadValue = serDownloadFile.downloadFile(url, savePath,
                    ticket, callBack);
            if (downloadValue) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "downloadPatch error", ex);
        }
        return result;

    }

    private boolean downloadApk() {

        boolean result = false;
        try {
            String savePath = updateHelper.getUpdateZipDir() + "apk.zip";
            // Clears the update zip directory before the new archive is saved into it.
            Common.delFilesByDir(updateHelper.getUpdateZipDir());
            // ---- download ----
            String url = Option.INSTALLER_HOST + "apkInstaller";
            boolean downloadValue = serDownloadFile.downloadFile(url, savePath,
                    ticket, callBack);
            if (downloadValue) {

                String apkDir = updateHelper.getNewApkDir();
                XZip.upZipFile(new File(savePath), apkDir);
                // The unzipped APK is looked up by server version; an MD5 mismatch deletes it and
                // leaves the result false.
                File fileNewApk = new File(updateHelper.getNewApkPath(serUpdateCheck.getServerVersion()));
                if (fileNewApk.exists()) {
                    String md5 = Common.getMd5ByFile(fileNewApk);
                    if (md5 != null && md5.equals(serUpdateCheck.getServerApkMd5())) {
                        result = true;
                    } else {
                        fileNewApk.delete();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "downloadPatch error", ex);
        }
        return result;
    }

    /**
     * Needs both the backup APK and the patch file; if either is missing it returns false without
     * patching.
     */
    private boolean mergeApk(String serverVersion, String serverApkMd5) {
        boolean resultValue = false;
        try {
            String apkBackupPath = localApkPath;
            String apkNewPath = updateHelper.getNewApkPath(serverVersion);
            String patchPath = updateHelper.getPatchPath();
            if (!new File(apkBackupPath).exists()
                    || !new File(patchPath).exists()) {

            } else {
                File fileNewApk = new File(apkNewPath);
                // Removes earlier output so a leftover file can't pass the existence check after a
                // failed patch.
                if (fileNewApk.exists()) {
                    fileNewApk.delete();
                }
                int resultInt = PatchUtils.patch(apkBackupPath, apkNewPath,
                        patchPath);
                // PatchUtils.patch returns 0 on success; the new APK must then exist and match the
                // server MD5. A null MD5 makes equals throw, which the catch turns into false.
                if (resultInt == 0) {
                    fileNewApk = new File(apkNewPath);
                    if (fileNewApk.exists()) {
                        String md5 = Common.getMd5ByFile(fileNewApk);
                        if (md5.equals(serverApkMd5)) {
                            resultValue = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "mergeApk error", ex);
        }
        return resultValue;

    }

    private void installAPK(String apkUrl) {
        try {
            Log.v(getClass().getName(), "installAPK " + apkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity run from a context that isn't an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkUrl),
                    "application/vnd.android.package-archive");
            helper.context.startActivity(intent);
            // Ends the app's own process right after handing the APK to the installer; the
            // callback has already been told of success.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "installAPK error", ex);
        }
    }

}
