/*
 * Drives the app update flow. checkUpdate asks SerUpdateCheck, whose completion callback shows
 * either a new-version dialog or, for a manual check, an up-to-date toast. Accepting the dialog
 * opens a progress dialog and starts SerUpdateDownload. Its callbacks move the progress bar and
 * close the dialog, with a toast if the download failed.
 */
package com.dalnonia.flashmemo.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.service.SerUpdateCheck;
import com.dalnonia.flashmemo.service.SerUpdateDownload;

public class UpdateApp {

	private SerUpdateCheck serUpdateCheck;
	private SerUpdateDownload serUpdateDownload;
	private Activity activity;
	
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * When true, a check that finds no update stays silent instead of showing a toast.
	 */
	private boolean isAutoCheck;
	
	public UpdateApp(Activity activity,DatabaseOpenHelper dbHelper,String ticket,String localVersion,boolean isAutoCheck){
		
		try {
			this.activity = activity;
			this.isAutoCheck = isAutoCheck;
			// The callbacks are field initializers, which run before this constructor body, so
			// they are already assigned when handed to the services.
			serUpdateCheck = new SerUpdateCheck(dbHelper,ticket,localVersion,callbackCheckUpdate);
			
			serUpdateDownload = new SerUpdateDownload(dbHelper,ticket,localVersion,callbackDownload);
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "UpdateApp error", e);
		}
		
	}
	
	public void checkUpdate(){
		serUpdateCheck.checkUpdate();
	}
	
	private Callback callbackCheckUpdate = new Callback() {
		
		@Override
		public void onCall(Object... values) {
			
		}
		
		@Override
		public Object onComplete(Object... values) {
			
			showNoticeDialog(serUpdateCheck.getIsUpdate());
			
			return null;
		}
		
		@Override
		public Object onProgress(Object value) {
			return null;
		}
	};
	
	private Callback callbackDownload = new Callback() {
		
		@Override
		public void onCall(Object... values) {
			
		}
		
		@Override
		public Object onComplete(Object... values) {
			// values[0] is read as text, so Boolean true or the string "true" in any case counts
			// as success. No value, or anything else, counts as failure.
			showDownloadComplect(values != null && values.length > 0 && Boolean.valueOf(String.valueOf(values[0])));
			
			return null;
		}
		
		@Override
		public Object onProgress(Object value) {
			// The value is parsed from its string form, so 42 or "42" both set the bar to 42.
			// mProgress exists only after showDownloadDialog has run.
			mProgress.setProgress(Integer.parseInt(value.toString()));
			return null;
		}
	};
	
	private void showNoticeDialog(boolean isUpdate) {
		try{
			// With no update, only a manual check shows a toast, posted through runOnUiThread.
			if (!isUpdate) {
				if(isAutoCheck==false){
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity,"当前程序已是最新版本", Toast.LENGTH_SHORT).show();
						}});
				}
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			builder.setTitle("软件更新");
			
			// The message includes the version reported by the server.
			builder.setMessage("检测到新版本，立即更新吗？\n新版本："+serUpdateCheck.getServerVersion());
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					showDownloadDialog();
				}
			});
			builder.setNegativeButton("稍后更新",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}catch(Exception e){
			e.printStackTrace();
			Log.e(this.getClass().getName(), "showNoticeDialog error", e);
		}
		
	}

	/**
	 * 
	 * 下载
	 **/

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle("正在更新");
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.softupdate_progress, null);
		// The bar is assigned before createNewApk starts, so progress callbacks can find it.
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		builder.setView(view);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		serUpdateDownload.createNewApk();
	}

	private void showDownloadComplect(boolean isDownloadSuccess){
		try{
			if(!isDownloadSuccess){
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity,"安装包下载失败", Toast.LENGTH_SHORT).show();
					}});
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "showDownloadComplect error ", e); 
		}finally{
			// The dialog is dismissed whether or not the download succeeded, so it needs
			// showDownloadDialog to have created it.
			mDownloadDialog.dismiss();
		}
		
	}
}
