/*
 * Fetches the user's profile from the "userinfo" endpoint with a ticket and turns the JSON reply
 * into an FMUserInfo plus a list of FMPlatform storage platforms, bundled in a UserInfoResult. A
 * non-200 status or any parsing exception is logged and returns null rather than a partial result.
 */
package com.dalnonia.flashmemo.service;

import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.model.FMPlatform;
import com.dalnonia.flashmemo.model.FMUserInfo;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.util.Option;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SerUserInfo extends BaseSer {

	public SerUserInfo(DatabaseOpenHelper dbHleper) {
		super(dbHleper);
	}

	public UserInfoResult getUserInfoResult(String ticket) {
		FMUserInfo userInfo = new FMUserInfo();
		UserInfoResult uir = null;
		List<FMPlatform> platformList = new ArrayList<FMPlatform>();
		try {
			String url = Option.UCA_HOST + "userinfo?ticket=" + ticket;

			SerCommon serCommon = new SerCommon(helper);
			HttpResponse response = serCommon.getHttpsResponse(url);
			int responseCode = serCommon.getResponseCode();
			if (responseCode == 200) {
				String requestContent = EntityUtils.toString(response
						.getEntity());
				JSONObject json = new JSONObject(requestContent);

				// getString and getLong throw when a key is missing, so every field here except
				// icode is required; one missing key makes the whole call return null.
				userInfo.setUserId(json.getString("uid"));
				userInfo.setUserName(json.getString("username"));
				userInfo.setEmail(json.getString("email"));
				userInfo.setTotalSpace(json.getLong("totalspace"));
				userInfo.setUsedSpace(json.getLong("usedspace"));
				// icode is optional: its exception is swallowed and the field stays unset.
				try
				{
				userInfo.setIcode(json.getString("icode"));
				}catch(Exception ex){
					
				}
				userInfo.setAppId(json.getString("currentAppid"));
				userInfo.setNickName(json.getString("nickName"));

				// Codes map as "2000" FlashMemo, "2001" Xina, "2002" QQ; any other code falls back
				// to FlashMemo.
				String sUserType = json.getString("accountType");
				if (sUserType.equals("2000")) {
					userInfo.setUserType(PublicEnum.UserType.FlashMemo);
				} else if (sUserType.equals("2001")) {
					userInfo.setUserType(PublicEnum.UserType.Xina);
				} else if (sUserType.equals("2002")) {
					userInfo.setUserType(PublicEnum.UserType.QQ);
				} else {
					userInfo.setUserType(PublicEnum.UserType.FlashMemo);
				}

				JSONArray jsPlatform = json.getJSONArray("shipyard");

				if (jsPlatform != null) {

					for (int i = 0; i < jsPlatform.length(); i++) {

						JSONObject jsTemp = jsPlatform.getJSONObject(i);
						FMPlatform platform = new FMPlatform();
						platform.setAppId(jsTemp.getString("appid"));
						platform.setPlatformName(jsTemp
								.getString("appPlatformName"));
						platform.setIsAuthorized(jsTemp
								.getBoolean("isAuthorized"));
						// Duplicate platforms are skipped according to FMPlatform's equals.
						if (!platformList.contains(platform))
							platformList.add(platform);
					}
					// After the server's list, a FlashMemo entry marked authorized is appended
					// without the duplicate check, using the enum name as both id and name.
					FMPlatform platform = new FMPlatform();
					platform.setAppId(PublicEnum.StoragePlatforms.FlashMemo
							.toString());
					platform.setIsAuthorized(true);
					platform.setPlatformName(PublicEnum.StoragePlatforms.FlashMemo
							.toString());
					platformList.add(platform);
				}

				uir = new UserInfoResult();
				uir.setPlatformList(platformList);
				uir.setUserInfo(userInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "SerUserInfo error", ex);
		}
		return uir;
	}

	/**
	 * Inner holder pairing the parsed user with its platform list; it is built only after a 200
	 * reply has been parsed fully.
	 */
	class UserInfoResult {
		private FMUserInfo userInfo;
		private List<FMPlatform> platformList;

		public FMUserInfo getUserInfo() {
			return this.userInfo;
		}

		public void setUserInfo(FMUserInfo value) {
			this.userInfo = value;
		}

		public List<FMPlatform> getPlatformList() {
			return this.platformList;
		}

		public void setPlatformList(List<FMPlatform> value) {
			this.platformList = value;
		}
	}
}
