/*
 * Turns a login ticket into local account state. It fetches user info through SerLogin and stores
 * it in the shared FMContext. It then seeds the category store with a default and a recycle
 * category when they are missing and registers platform entries. Last, it commits the context with
 * auto-login on. If the user info lookup returns null, nothing is changed.
 */
package com.dalnonia.flashmemo.function;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.model.FMCategory;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.service.SerLogin;
import com.dalnonia.flashmemo.util.MD5;

import java.util.ArrayList;
import java.util.Date;

public class LoginHelper {
	private FMContext context;
	
	private DatabaseOpenHelper helper;
	
	public LoginHelper(FMContext context, DatabaseOpenHelper helper) {
		this.context = context;
		this.helper = helper;
	}

	/**
	 * 初始化账户信息
	 * 
	 * @param ticket
	 */
	public void initUserInfo(String ticket) {
		SerLogin serLogin = new SerLogin(helper);
		String userInfo = serLogin.getUserInfo(ticket);
		if (userInfo != null) {
			UserInfoPref up = new UserInfoPref(userInfo);
			// Only a non-primary context is re-initialised for this uid. The ticket is set again
			// at the end either way.
			if (!context.isPrimary()) {
				context.init(up.getUid());
				context.setTicket(ticket);
			}
			
			context.setUserInfoPref(up);
			
			// 第一次添加用户，创建默认目录
			if (helper.getICategoryService().getDefaultCategory() == null) {
				FMCategory category = new FMCategory();
				// The id is the MD5 of a fixed pattern, so the same user and app always get the
				// same default category id. For example, uid 42 with appid FlashMemo hashes
				// "P:10000:42:FlashMemo".
				category.setCategoryId(MD5.GetMD5Code("P:10000:"+ up.getUid()+ ":"+ up.getCurrentAppid()));
				category.setCategoryName("默认");
				category.setLibraryId("10000");
				category.setState(PublicEnum.ObjState.Add);
				category.setAddTimeStamp(new Date().getTime());
				category.setFlag(1);
				category.setUserId(context.getId().toString());
				category.setIsFirst(true);
				category.setAppId(up.getCurrentAppid());
				category.setRemark("笔记库默认类别");
				helper.getICategoryService().addCategory(category);
			}

			// 创建垃圾箱
			if (helper.getICategoryService().getRecycleCategory() == null) {
				FMCategory category = new FMCategory();
				category.setCategoryId(MD5.GetMD5Code("T:10000:"+ up.getUid()+ ":"+ up.getCurrentAppid()));
				category.setCategoryName("废件箱");
				category.setLibraryId("10000");
				category.setState(PublicEnum.ObjState.Add);
				category.setAddTimeStamp(new Date().getTime());
				// Flag 9 and isFirst false, together with the "T:" id prefix, set this category
				// apart from the default one (flag 1, isFirst true).
				category.setFlag(9);
				category.setUserId(context.getId().toString());
				category.setIsFirst(false);
				category.setAppId(up.getCurrentAppid());
				category.setRemark("笔记废件箱");
				helper.getICategoryService().addCategory(category);

			}

			// Only when the current appid is exactly "FlashMemo" is a platform keyed by uid+appid
			// registered, and it is marked authorized.
			if (up.getCurrentAppid().equals("FlashMemo")) {
				helper.getIPlatformService().setPlatform(up.getUid()+ up.getCurrentAppid(), up.getCurrentAppid(), true);
			}

			ArrayList<ShipyardPref> appidList = up.getShipyard();
			for (ShipyardPref pref : appidList) {
				helper.getIPlatformService().setPlatform(pref.getAppid(), pref.getAppPlatformName(),pref.isAuthorized());
			}

			// Commit runs after all category and platform setup, so the stored context reflects
			// the finished login.
			context.setTicket(ticket);
			context.setAutoLogin(true);
			context.commit();
		}

	}
}
