/*
 * Talks to the Option.UCA_HOST account service to log in, renew a ticket, exchange a Weibo or QQ
 * token for a ticket, and fetch user info, keeping the last call's userId, ticket and responseCode
 * in fields. Each request method calls resetVarables, builds a GET URL, runs it through
 * SerCommon.getHttpsResponse and reads the body only on status 200. Exceptions are logged and
 * become false, an empty string or null. The getters therefore describe only the most recent call.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.Encrypt;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SerLogin extends BaseSer {

	private String userId;
	private String ticket;
	private int responseCode;

	public String getUserId() {
		return userId;
	}

	public String getTicket() {
		return ticket;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public SerLogin(DatabaseOpenHelper dbHleper) {
		super(dbHleper);
	}

	/**
	 * Clears the previous call's results so a failed request never reports stale values.
	 */
	private void resetVarables() {
		this.userId = null;
		this.ticket = null;
		this.responseCode = 0;
	}

	/**
	 * Returns true only on a 200 reply whose JSON holds both "id" and "ticket"; a missing field
	 * throws, is logged, and yields false.
	 */
	public boolean login(String usr, String psw) {
		boolean result = false;
		try {
			resetVarables();
			String passwdEncrypt = Encrypt.encryptDES(psw);
			// Cuts the encrypted text at its last newline; with no newline, substring(0, -1)
			// throws and the method returns false.
			passwdEncrypt = passwdEncrypt.substring(0, passwdEncrypt.lastIndexOf("\n"));
			passwdEncrypt = URLEncoder.encode(passwdEncrypt, "utf-8");
			String tempurl = Option.UCA_HOST + "login?username=" + URLEncoder.encode(usr, "utf-8") + "&passwd=" + passwdEncrypt;


			// An empty user name or encrypted password sends nothing and leaves the result false.
			if ("".equals(usr) || usr == null || "".equals(passwdEncrypt)
					|| passwdEncrypt == null) {

			} else {
				SerCommon serCommon = new SerCommon(helper);
				HttpResponse response = serCommon.getHttpsResponse(tempurl);
				// Kept for non-200 codes too, so callers can read the rejection status; it stays 0
				// if an exception comes first.
				responseCode = serCommon.getResponseCode();
				if (responseCode == 200) {
					String returnString = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(returnString);
					this.userId = obj.getString("id");
					this.ticket = obj.getString("ticket");
					result = true;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return result;
	}

	/**
	 * Same steps as login against "uticket"; returns the new ticket, also stored in the field, or
	 * an empty string when skipped or failed.
	 */
	public String getNewTicket(String usr, String psw) {
		String ticket = "";
		resetVarables();
		try {
			String passwdEncrypt = Encrypt.encryptDES(psw);
			passwdEncrypt = passwdEncrypt.substring(0, passwdEncrypt.lastIndexOf("\n"));
			passwdEncrypt = URLEncoder.encode(passwdEncrypt, "utf-8");
			String tempurl = Option.UCA_HOST + "uticket?username=" + URLEncoder.encode(usr, "utf-8") + "&passwd=" + passwdEncrypt;


			if ("".equals(usr) || usr == null || "".equals(passwdEncrypt)
					|| passwdEncrypt == null) {

			} else {
				SerCommon serCommon = new SerCommon(helper);
				HttpResponse response = serCommon.getHttpsResponse(tempurl);
				responseCode = serCommon.getResponseCode();
				if (responseCode == 200) {
					String returnString = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(returnString);
					this.ticket = obj.getString("ticket");
					ticket = this.ticket;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

		return ticket;

	}

	/**
	 * Exchanges a Weibo access token for a ticket, which is written straight to the field; after a
	 * failure the field is still null from resetVarables, so null is returned rather than an empty
	 * string.
	 */
	public String requestToServerForCreatUserInfo(String token)
	{
		String requestResult = "";
		resetVarables();
		String tempurl = Option.UCA_HOST + "account/userinfo/weibo?accessToken=" + token;
		try {

			SerCommon serCommon = new SerCommon(helper);
			HttpResponse response = serCommon.getHttpsResponse(tempurl);
			responseCode = serCommon.getResponseCode();
			if (responseCode == 200) {
				requestResult = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(requestResult);
				ticket = obj.getString("ticket");

			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return ticket;
	}


  /**
   * QQ counterpart of the Weibo exchange, with the same null result on failure.
   */
  public String requestToServerForCreatUserInfobyQQ(String mAccessToken)
	{
		String requestResult = "";
		resetVarables();
		String tempurl = Option.UCA_HOST + "account/userinfo/qq?accessToken=" + mAccessToken;
		try {

			SerCommon serCommon = new SerCommon(helper);
			HttpResponse response = serCommon.getHttpsResponse(tempurl);
			responseCode = serCommon.getResponseCode();
			if (responseCode == 200) {
				requestResult = EntityUtils.toString(response.getEntity());
				JSONObject obj = new JSONObject(requestResult);
				ticket = obj.getString("ticket");

			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return ticket;
	}

	/**
	 * Returns the unparsed user-info body, or null when the status isn't 200 or the call throws.
	 */
	public String getUserInfo(String ticket) {
		resetVarables();
		String tempurl = Option.UCA_HOST + "userinfo?ticket=" + ticket;

		String returnString = null;
		try {

			SerCommon serCommon = new SerCommon(helper);
			HttpResponse response = serCommon.getHttpsResponse(tempurl);
			responseCode = serCommon.getResponseCode();
			if (responseCode == 200) {
				returnString = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return returnString;
	}
}
