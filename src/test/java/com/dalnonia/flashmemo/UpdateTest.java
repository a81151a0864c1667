/*
 * Tests the update check and download against a package folder that holds only 1.1.103.apk before
 * each test: 4096 random bytes from a fixed seed. publishNewer adds 1.1.104.apk, which is the same
 * bytes with positions 100 to 139 overwritten. The checks run either at the main screen's start or
 * from the settings screen. The download tests cover the whole package, a patch merged onto a
 * backup package, and a merged result that fails its MD5.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.activity.SettingActivity;
import com.dalnonia.simpleFunction.UpdateHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {
	private byte[] current;
	private byte[] newer;

	@Before
	public void packages() throws Exception {
		// Packages left by an earlier test would change which version counts as newest, so the
		// folder is emptied first.
		for (File file : packages.listFiles()) {
			file.delete();
		}
		current = new byte[4096];
		new Random(1).nextBytes(current);
		newer = current.clone();
		// Each byte from 100 to 139 is set to its own index, so newer can differ from current only
		// inside that run of 40 bytes.
		for (int i = 100; i < 140; i++) {
			newer[i] = (byte) i;
		}
		Files.write(new File(packages, "1.1.103.apk").toPath(), current);
	}

	private void publishNewer() throws Exception {
		Files.write(new File(packages, "1.1.104.apk").toPath(), newer);
	}

	/**
	 * Waits for any alert dialog, then fails unless its title and the end of its message mark it
	 * as the update dialog for 1.1.104.
	 */
	private static AlertDialog updateDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("新版本：1.1.104"));
		return dialog;
	}

	private static void checkFromSettings(SettingActivity settings) {
		settings.onPreferenceClick(settings.findPreference("appVersion"));
	}

	/** Taps 更新 and waits for the download to end. */
	private static void update(AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static Intent installer() {
		// Takes the next started activity off Robolectric's queue, or null when there is none, so
		// each intent is seen once.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void theAutomaticCheckIsSilentWhenCurrentAndShowsANewerVersion() throws Exception {
		newUser();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// The sleep and the empty wait give the check time to end before the test asserts that no
		// dialog appeared.
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Another toast may have been shown, so only the up-to-date message is ruled out.
		assertTrue(ShadowToast.shownToastCount() == 0 || !"当前程序已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		publishNewer();
		// A fresh main screen runs the automatic check again, now with 1.1.104 in the folder.
		org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		updateDialog();
	}

	@Test
	public void theCheckFromSettingsSaysCurrentOrShowsTheDialog() throws Exception {
		SettingActivity settings = SettingsTest.openSettings(newUser());
		checkFromSettings(settings);
		waitFor(() -> "当前程序已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		publishNewer();
		checkFromSettings(settings);
		updateDialog();
	}

	@Test
	public void withoutABackupTheWholePackageIsDownloadedAndInstalled() throws Exception {
		SettingActivity settings = SettingsTest.openSettings(newUser());
		publishNewer();
		// MainActivity keeps the host's package as the backup: without one, the whole package comes.
		new File(new UpdateHelper(app()).getBackupApkPath()).delete();
		checkFromSettings(settings);
		AlertDialog notice = updateDialog();
		// Drains any activity started earlier, so the next installer() call returns the intent the
		// download started.
		installer();
		update(notice);
		ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
		assertEquals(100, progress.getProgress());
		Intent install = installer();
		String apk = new UpdateHelper(app()).getNewApkPath("1.1.104");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals(newer, Files.readAllBytes(new File(apk).toPath()));
	}

	@Test
	public void withABackupAPatchIsMergedAndInstalled() throws Exception {
		SettingActivity settings = SettingsTest.openSettings(newUser());
		publishNewer();
		File backup = new File(new UpdateHelper(app()).getBackupApkPath());
		// The backup holds the 1.1.103 bytes, so the patch for that version, merged onto it, must
		// rebuild exactly the newer bytes.
		Files.write(backup.toPath(), current);
		checkFromSettings(settings);
		update(updateDialog());
		Intent install = installer();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(newer, Files.readAllBytes(new File(new UpdateHelper(app()).getNewApkPath("1.1.104")).toPath()));
	}

	@Test
	public void aPackageThatFailsItsMd5IsNotInstalled() throws Exception {
		SettingActivity settings = SettingsTest.openSettings(newUser());
		publishNewer();
		byte[] otherBase = current.clone();
		// Flipping the low bit of byte 7 makes the backup differ from 1.1.103, so the merged
		// package cannot match the expected MD5.
		otherBase[7] ^= 1;
		Files.write(new File(new UpdateHelper(app()).getBackupApkPath()).toPath(), otherBase);
		checkFromSettings(settings);
		update(updateDialog());
		waitFor(() -> "安装包下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(installer());
	}
}
