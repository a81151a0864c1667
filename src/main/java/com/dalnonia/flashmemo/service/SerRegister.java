/*
 * Registers a new account by sending email, user name and encrypted password as query parameters
 * to the "register" endpoint; only the HTTP status decides the result, and the body is never read.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.Encrypt;

import java.net.URLEncoder;

public class SerRegister extends BaseSer {

    /**
     * Not reset between calls: if an exception is thrown before the request finishes, it keeps the
     * previous call's code, or 0 on a first call.
     */
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public SerRegister(DatabaseOpenHelper dbHleper) {
        super(dbHleper);
    }

    public boolean signup(String username, String email, String password) {

        boolean result = false;
        try {
            String passwdEncrypt = Encrypt.encryptDES(password);
            // Removes everything from the last newline of the encrypted text; with no newline
            // substring throws and signup returns false.
            passwdEncrypt = passwdEncrypt.substring(0, passwdEncrypt.lastIndexOf("\n"));
            passwdEncrypt = URLEncoder.encode(passwdEncrypt, "utf-8");
            String tempurl = Option.UCA_HOST + "register?email=" + URLEncoder.encode(email, "utf-8") + "&username=" + URLEncoder.encode(username, "utf-8")+ "&passwd=" + passwdEncrypt;
            SerCommon serCommon = new SerCommon(helper);
            serCommon.getHttpsResponse(tempurl);
            responseCode = serCommon.getResponseCode();
            Log.e("ccsignup","getResponseCode="+responseCode);
            if (responseCode == 200) {
                result = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "signup", ex);

        }
        return result;
    }
}
