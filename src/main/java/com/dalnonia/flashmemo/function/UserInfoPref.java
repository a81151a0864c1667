/*
 * Holds one user's account data: id, used and total space, level, account type, current platform,
 * email, names, invite code and a list of ShipyardPref entries. The JSON constructor fills the
 * fields by reflection, finding a public setter for each key. toString goes the other way, turning
 * the whole object, shipyard list included, into JSON with Gson. The only shared state is the
 * fields; the shipyard list starts empty and the constructor appends to it.
 */
package com.dalnonia.flashmemo.function;

import android.util.Log;

import com.dalnonia.simpleFunction.Common;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoPref implements Serializable {
	/**
	 * Fixed so that Java serialization can still read stored instances after the class changes.
	 */
	private static final long serialVersionUID = -5646589577981028408L;
	private Integer uid;
	private Long usedspace;
	private Long totalspace;
	private Integer level;// 会员等级
	private String accountType;// 用户类型
	private String currentAppid; // 用户当前所在云平台
	private String email;// 邮箱
	private String username;
	private String icode;// 我的推荐码
	private String nickName;// 我的昵称
	private ArrayList<ShipyardPref> shipyard = new ArrayList<ShipyardPref>();

	public UserInfoPref() {

	}

	/**
	 * 根据传递的json字符串,通过对应的set函数为当前属性赋值
	 */
	public UserInfoPref(String jsonDesc) {
		// An empty or null string throws NullPointerException instead of giving an object with
		// every field unset.
		if (jsonDesc == null || "".equals(jsonDesc)) {
			throw new NullPointerException(
					"UserInfo string is null,please check it");
		}
		try {
			JSONObject userInfoJson = new JSONObject(jsonDesc);
			Iterator<?> keys = userInfoJson.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object obj = userInfoJson.get(key);
				// Empty string and null values are skipped, leaving the field at its default.
				if (obj == null || "".equals(obj) || JSONObject.NULL.equals(obj)) {
					continue;
				} else {
					// The key is lower-cased first, so "Shipyard" also matches; each array element
					// becomes a ShipyardPref and is appended to the list.
					if ("shipyard".equals(key.toLowerCase())) {
						JSONArray arr = new JSONArray(obj.toString());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObj = arr.getJSONObject(i);
							ShipyardPref ship = new ShipyardPref(jsonObj);
							this.shipyard.add(ship);
						}
						continue;
					}
					String setMethodName = Common.setterMethodName(key);
					// The JSON parser returns a small number such as 1024 as an Integer, which
					// would match no Long setter. These two keys are therefore turned into Long
					// through their text before the call.
					if ("usedspace".equalsIgnoreCase(key)
							|| "totalspace".equalsIgnoreCase(key)) {
						Method method = UserInfoPref.class.getMethod(
								setMethodName, Long.class);
						method.invoke(this, Long.valueOf(obj.toString()));
						continue;
					}
					// getMethod needs the parameter type to equal the value's runtime class
					// exactly. For example, "uid": 5 comes back as Integer and finds
					// setUid(Integer). A key with no setter of that type throws
					// NoSuchMethodException.
					Method method = UserInfoPref.class.getMethod(setMethodName,
							obj.getClass());
					method.invoke(this, obj);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop, so keys not yet visited stay unset. The constructor still
			// returns normally and only logs the error.
			e.printStackTrace();
			Log.e(UserInfoPref.class.getName(), "ERROR", e);
		}

	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Long getUsedspace() {
		return usedspace;
	}

	public void setUsedspace(Long usedspace) {
		this.usedspace = usedspace;
	}

	public Long getTotalspace() {
		return totalspace;
	}

	public void setTotalspace(Long totalspace) {
		this.totalspace = totalspace;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getCurrentAppid() {
		return currentAppid;
	}

	public void setCurrentAppid(String currentAppid) {
		this.currentAppid = currentAppid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcode() {
		return icode;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public ArrayList<ShipyardPref> getShipyard() {
		return shipyard;
	}

	public void setShipyard(ArrayList<ShipyardPref> shipyard) {
		this.shipyard = shipyard;
	}

	/**
	 * 将当前的类转换为json字符串
	 */
	@Override
	public String toString() {
		// If Gson throws, the caller gets an empty string, not an exception.
		String s = "";
		try {
			Gson gson = new Gson();
			s = gson.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

}
