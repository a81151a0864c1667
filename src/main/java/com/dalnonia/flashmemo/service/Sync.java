/*
 * Runs one full sync of notes with the server and reports each stage through the Callback given at
 * construction: onCall when it starts, onProgress(0) after each stage, and onComplete with -1 when
 * there is no network, 0 when user info cannot be fetched, and 1 otherwise, including after an
 * exception. The steps run in order: network check, user info, category commit, index sync, local
 * asset delete, asset download, asset commit, then user info again. syncState is true while
 * synAsset runs. SyncThread repeats the same steps on a background thread but reads serNetState,
 * ticket and helper, which only synAsset assigns, so synAsset must have run first.
 */
package com.dalnonia.flashmemo.service;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;

public class Sync {
	private DatabaseOpenHelper helper;
	private SerNetState serNetState;
	private SerCategory serCategory;
	private SerAsset serAsset;
	private SerUserInfo serUserInfo;
	private String ticket;
	private boolean syncState = false;
	private Callback callBack;

	public Sync(Callback callBack) {
		this.callBack = callBack;
	}

	public boolean getSyncState() {
		return syncState;
	}

	/**
	 * Synchronized, so overlapping calls on one instance run one after another. The helper and
	 * services are kept from the first call; once they are set, later helper arguments are not
	 * used, while ticket is replaced on every call.
	 */
	public synchronized void synAsset(DatabaseOpenHelper helper, String ticket) {
		try {
			syncState = true;
			if (this.helper == null) {
				this.helper = helper;
			}
			if (serNetState == null) {
				serNetState = new SerNetState(helper);
			}
			if (serCategory == null) {
				serCategory = new SerCategory(helper);
			}
			if (serAsset == null) {
				serAsset = new SerAsset(helper);
			}
			if (serUserInfo == null) {
				serUserInfo = new SerUserInfo(helper);
			}
			this.ticket = ticket;

			// Progress and completion from getAsset both become onProgress(0), so the outer
			// onComplete is only reported once, at the end of synAsset.
			Callback callbackAsset = new Callback() {
				public Object onProgress(Object val) {
					callBack.onProgress(0);
					return null;
				}

				public Object onComplete(Object... vals) {
					callBack.onProgress(0);
					return null;
				}

				public void onCall(Object... vals) {
				}
			};

			this.callBack.onCall();
			// 网络状态确认
			if (!serNetState.getNetState(ticket)) {
				this.callBack.onComplete(-1);
				return;
			}

			// 网络连接为可连通状态

			// 获取用户信息
			Log.v("同步数据", "获取用户信息...");
			// A failed user info fetch stops the sync before anything is uploaded or deleted.
			if (!updateUserinfo(ticket)) {
				Log.v("同步数据", "获取用户信息失败，同步终止");
				this.callBack.onComplete(0);
				return;
			}

			Log.v("同步数据", "同步类别...");
			// If the category commit fails, the asset steps are skipped, but user info is still
			// refreshed and the result is still 1.
			if (serCategory.commitCategory(ticket)) {
				callBack.onProgress(0);
				// Clearing serAsset's commit and get variables before and after the asset steps
				// means each run starts and ends with them reset.
				reSetVariables();

				Log.v("同步数据", "上传列表...");

				if (serAsset.synIndex(ticket)) {
					Log.v("同步数据", "删除本地数据...");
					// Local assets are deleted only after synIndex succeeds, and are then
					// downloaded again by getAsset.
					serAsset.deleteAsset();
					callBack.onProgress(0);
					Log.v("同步数据", "获取笔记...");
					serAsset.getAsset(ticket, callbackAsset);
					Log.v("同步数据", "提交笔记...");
					serAsset.commitAsset(ticket);
				}
				reSetVariables();
			}

			// The result of this second fetch is not checked; the sync reports 1 either way.
			updateUserinfo(ticket);

			Log.v("同步数据", "同步完成");
			this.callBack.onComplete(1);

		} catch (Exception ex) {
			Log.e(getClass().getName(), "sync error", ex);
			this.callBack.onComplete(1);
		} finally {
			// Runs on every exit, including the early returns, so getSyncState goes back to false.
			syncState = false;
		}
	}

	private void reSetVariables() {
		serAsset.reSetCommitAssetVariables();
		serAsset.reSetCommitObjVariables();
		serAsset.reSetGetAssetVariables();
	}

	/**
	 * Returns true when the server gives user info. A changed appId replaces PublicVariable.appId
	 * and stores the user and platform list; with the same appId they are stored only if nothing
	 * is saved locally. A null appId from the server throws, and synAsset's catch then reports 1.
	 */
	private boolean updateUserinfo(String ticket) {
		SerUserInfo.UserInfoResult userInfoResult = serUserInfo.getUserInfoResult(ticket);
		if (userInfoResult != null && userInfoResult.getUserInfo() != null) {
			if (!userInfoResult.getUserInfo().getAppId().equals(PublicVariable.appId)) {
				PublicVariable.appId = userInfoResult.getUserInfo().getAppId();
				helper.getIUserInfoService().setUserInfo(userInfoResult.getUserInfo());
				helper.getIPlatformService().setPlatform(userInfoResult.getPlatformList());
			} else {
				if (helper.getIUserInfoService().getUserInfo() == null) {
					helper.getIUserInfoService().setUserInfo(userInfoResult.getUserInfo());
					helper.getIPlatformService().setPlatform(userInfoResult.getPlatformList());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Progress is published with no values; onProgressUpdate turns each publish into onProgress(0)
	 * on the UI thread, and onPostExecute delivers -1, 0 or 1 and clears syncState.
	 */
	class SyncThread extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				Callback callbackAsset = new Callback() {
					public Object onProgress(Object val) {
						publishProgress();
						return null;
					}

					public Object onComplete(Object... vals) {
						publishProgress();
						return null;
					}

					public void onCall(Object... vals) {
					}
				};

				// 网络状态确认
				if (!serNetState.getNetState(ticket)) {
					return -1;
				}

				// 网络连接为可连通状态

				// 获取用户信息
				Log.v("同步数据", "获取用户信息...");
				if (!updateUserinfo(ticket)) {
					Log.v("同步数据", "获取用户信息失败，同步终止");
					return 0;
				}

				Log.v("同步数据", "同步类别...");
				if (serCategory.commitCategory(ticket)) {
					publishProgress();
					reSetVariables();

					Log.v("同步数据", "上传列表...");

					if (serAsset.synIndex(ticket)) {
						Log.v("同步数据", "删除本地数据...");
						serAsset.deleteAsset();
						publishProgress();
						Log.v("同步数据", "获取笔记...");
						serAsset.getAsset(ticket, callbackAsset);
						Log.v("同步数据", "提交笔记...");
						serAsset.commitAsset(ticket);
					}
					reSetVariables();
				}

				updateUserinfo(ticket);

				Log.v("同步数据", "同步完成");
				return 1;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(getClass().getName(), "SyncThread error", ex);
				return 1;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			callBack.onProgress(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			syncState = false;
			callBack.onComplete(result);
		}
	}
}
