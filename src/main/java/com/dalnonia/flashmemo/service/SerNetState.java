/*
 * Checks whether the API server answers a GET sent through SerCommon with the given ticket,
 * reporting true only for status 200; any exception counts as unreachable.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.util.Option;

public class SerNetState extends BaseSer {

    public SerNetState(DatabaseOpenHelper dbHleper) {
        super(dbHleper);
    }

    public boolean getNetState(String ticket) {

        boolean result = true;
        try {
            String url = Option.APISERVER_HOST;
            // Drops the final character of Option.APISERVER_HOST before requesting it.
            url = url.substring(0,url.length()-1);
            SerCommon serCommon = new SerCommon(helper);
            serCommon.getRequestFromApi(url, "GET", false, null, ticket, false);
            int code = serCommon.getResponseCode();
            result = code == 200;
        } catch (Exception ex) {
            Log.e("getNetState", "getNetState error", ex);
            result = false;
        }

        return result;
    }

}
