/*
 * Asks the update server whether a newer build exists for the local version, parsing an XML reply
 * into the update flag, server version, release notes and APK MD5. checkUpdate runs the query off
 * the main thread with an AsyncTask and reports the flag through the callback's onComplete on the
 * main thread. SerUpdateDownload instead calls getUpdateInfo directly from its own background task
 * and then reads the getters.
 */
package com.dalnonia.flashmemo.service;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.Common;

import org.w3c.dom.Element;

public class SerUpdateCheck extends BaseSer {

    /**
     * 软件更新类
     */
    private String ticket;
    private String localVersion;
    private boolean isUpdate = false;
    private String serverVersion;
    private String remark;
    private String serverApkMd5;
    private Callback callBack;

    public boolean getIsUpdate() {
        return isUpdate;
    }


    public String getServerVersion() {
        return serverVersion;
    }


    public String getRemark() {
        return remark;
    }


    public String getServerApkMd5() {
        return serverApkMd5;
    }


    /**
     * The callback's onCall fires right here in the constructor, before any request is made.
     */
    public SerUpdateCheck(DatabaseOpenHelper dbHelper, String ticket,
                          String localVersion, Callback callback) {
        super(dbHelper);
        this.ticket = ticket;
        this.localVersion = localVersion;
        this.callBack = callback;
        if (this.callBack != null) {
            this.callBack.onCall();
        }
    }

    public void checkUpdate() {
        CheckUpdateThread checkUpdateThread = new CheckUpdateThread();
        checkUpdateThread.execute("");
    }

    /**
     * The background step calls getUpdateInfo; onPostExecute reports the isUpdate field rather
     * than the returned string.
     */
    class CheckUpdateThread extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... strParams) {
            String updateResult = String.valueOf(getUpdateInfo());
            return updateResult;
        }

        protected void onPostExecute(String result) {
            if(callBack != null){
                callBack.onComplete(isUpdate);
            }
        }

    }

    /**
     * Fields are written only on a 200 reply, so after a failure they keep earlier values while
     * the method returns false.
     */
    boolean getUpdateInfo() {
        boolean resultBoolean = false;
        try {
            String url = Option.UPDATE_HOST + "apkCheck?"
                    + localVersion;
            SerCommon serCommon = new SerCommon(helper);
            String requestContent = serCommon.getRequestFromApi(url, "GET", false, null, ticket);
            int responseCode = serCommon.getResponseCode();
            if (responseCode == 200) {
                Element root = Common.getElementFromString(requestContent);
                // Boolean.valueOf yields true only for the text "true" in any letter case; null or
                // any other text means no update.
                isUpdate = Boolean.valueOf(Common.getChildElementText(root, "update"));
                serverVersion = Common.getChildElementText(root, "version");
                remark = Common.getChildElementText(root, "content");
                serverApkMd5 = Common.getChildElementText(root, "md5");
                resultBoolean = isUpdate;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(getClass().getName(), "CheckUpdateThread error", ex);
        }

        return resultBoolean;
    }

}
