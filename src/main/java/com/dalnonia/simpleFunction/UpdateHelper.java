/*
 * Builds the paths of the update files under one update directory. Getters that return a directory
 * create it first, so a caller can write into it at once. getNewApkPath gives
 * apk/flashmemo_<version>.apk under that directory.
 */
package com.dalnonia.simpleFunction;

import android.content.Context;

import java.io.File;

/**
 * Where the update keeps its files, all under Common.getBasePath() + "update/".
 */
public class UpdateHelper {
	private Context context;
	private String updateDir = Common.getBasePath() + "update/";

	public UpdateHelper(Context context) {
		this.context = context;
	}

	public String getBackupApkPath() {
		return updateDir + "backup.apk";
	}

	public String getPatchPath() {
		return updateDir + "apk.patch";
	}

	public String getUpdateZipDir() {
		return mkdirs(updateDir + "zip/");
	}

	public String getNewApkDir() {
		return mkdirs(updateDir + "apk/");
	}

	public String getNewApkPath(String version) {
		return getNewApkDir() + "flashmemo_" + version + ".apk";
	}

	/** 保留已安装的安装包作为合并补丁的底包 */
	public void setBackupApk() {
		File installed = new File(context.getPackageCodePath());
		File backup = new File(getBackupApkPath());
		// A backup that already exists is left alone, so later calls never overwrite it, and
		// nothing is copied when the package path is not a plain file.
		if (installed.isFile() && !backup.exists()) {
			mkdirs(updateDir);
			Common.copyFile(installed, backup);
		}
	}

	private static String mkdirs(String dir) {
		new File(dir).mkdirs();
		return dir;
	}
}
