/*
 * Robolectric tests of note sync, built on small helpers. note stores a note with fixed timestamps
 * in a device's database, and sync runs Sync.synAsset with a callback that ignores every event.
 * pullDown starts the main screen's refresh, and toastText reads the latest toast however it was
 * built. otherDevice gives a second DatabaseOpenHelper whose database lives in a folder of its own
 * while files and preferences stay shared, so two devices of one account can sync in turn. The
 * tests check object states after a sync, the list after a pull-down, edits and deletions passing
 * between devices, UTC time conversion and the offline case.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;
import com.dalnonia.flashmemo.function.LoginHelper;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMMedia;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.service.SerLogin;
import com.dalnonia.flashmemo.service.Sync;
import com.dalnonia.flashmemo.util.Option;
import com.dalnonia.simpleFunction.ResourceHelper;
import com.dalnonia.simpleFunction.TimeConvert;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {

	/**
	 * Gives null when no toast has been shown. Otherwise it gives the text of the view's
	 * R.id.ToastText if there is one, else the shadow's recorded text, so a custom toast and a
	 * plain toast compare the same way.
	 */
	static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		TextView custom = ShadowToast.getLatestToast().getView() == null ? null
				: (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Starts a refresh without simulated touches: it fetches the listener the layout keeps in its
	 * private mListener field and calls onRefresh on it directly. If the support library renames
	 * that field, getDeclaredField throws and every test using this fails.
	 */
	static void pullDown(MainActivity main) throws Exception {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.refreshable_view);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/**
	 * Stores the note through addAsset with add and update time 1000 and version "1". note(h,
	 * "n1", "first", c, null) holds "text of first" and no resources. With a picture, its FMMedia
	 * text is appended to the contents and the picture goes to addAsset as a one-item list.
	 */
	static FMAsset note(DatabaseOpenHelper helper, String id, String title, String categoryId, FMResource picture) {
		FMAsset asset = new FMAsset();
		asset.setId(id);
		asset.setTitle(title);
		asset.setContents("text of " + title + (picture == null ? ""
				: new FMMedia(picture.getResName(), picture.getId(), PublicEnum.ResourceType.IMAGE).toString()));
		asset.setRemark("");
		asset.setCategoryId(categoryId);
		// A fixed 1000 lets a later check see that the add time was kept and that the update time
		// moved past it.
		asset.setAddTimeStamp(1000L);
		asset.setUpdateTimeStamp(1000L);
		asset.setIsMark(false);
		asset.setVersion("1");
		asset.setSizes(picture == null ? 10 : 13);
		helper.getIAssetService().addAsset(asset, picture == null ? null : Arrays.asList(picture));
		return asset;
	}

	/**
	 * Runs one sync of the helper's notes with the given ticket, and the callback drops all
	 * progress and results. Callers read the database right after this returns, so they rely on
	 * synAsset finishing its work before it returns.
	 */
	static void sync(DatabaseOpenHelper helper, String ticket) {
		new Sync(new Callback() {
			public Object onProgress(Object value) {
				return null;
			}

			public Object onComplete(Object... values) {
				return null;
			}

			public void onCall(Object... values) {
			}
		}).synAsset(helper, ticket);
	}

	@Test
	public void theFirstSyncRunsAfterFiveSecondsAndPullingDownSyncsAgain() throws Exception {
		MainActivity main = newUser();
		DatabaseOpenHelper helper = main.getHelper();
		addCategory(helper.getICategoryService(), "travel-id", "travel", 0);
		note(helper, "n1", "first", "travel-id", null);
		// A note whose element can't be built (no contents) is not sent, and stays to be sent.
		FMAsset blank = new FMAsset();
		blank.setId("blank");
		blank.setCategoryId("travel-id");
		blank.setSizes(0);
		helper.getIAssetService().addAsset(blank, null);

		// Advancing the main looper five seconds runs the sync that the main screen schedules at
		// start.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> "同步成功".equals(toastText()));
		assertEquals(PublicEnum.ObjState.Normal, helper.getIAssetService().getAssetById("n1").getState());
		assertEquals(PublicEnum.ObjState.Add, helper.getIAssetService().getAssetById("blank").getState());
		assertEquals(PublicEnum.ObjState.Normal, helper.getICategoryService().getCategoryById("travel-id").getState());

		note(helper, "n2", "second", "travel-id", null);
		// Clearing the toasts keeps the first sync's success toast from meeting the next wait at
		// once.
		ShadowToast.reset();
		pullDown(main);
		waitFor(() -> "同步成功".equals(toastText()));
		assertEquals(PublicEnum.ObjState.Normal, helper.getIAssetService().getAssetById("n2").getState());
	}

	/** Device B: the same account with a database of its own. */
	static DatabaseOpenHelper otherDevice() {
		// Only getDatabasePath is overridden, so the helper opens its tables under files/deviceB
		// while every other call goes to the app. mkdirs runs on each call because the folder does
		// not exist before the first open.
		final File dataB = new File(app().getFilesDir(), "deviceB");
		return new DatabaseOpenHelper(new ContextWrapper(app()) {
			@Override
			public File getDatabasePath(String name) {
				dataB.mkdirs();
				return new File(dataB, name);
			}
		});
	}

	/** Logs the last new account in on the device; its ticket. */
	static String logInOn(DatabaseOpenHelper device, String email) {
		// A refused login fails the test here. The ticket is handed to initUserInfo before it is
		// returned, and the caller uses the same ticket for every sync of that device.
		SerLogin login = new SerLogin(device);
		assertTrue(login.login(email, "secret" + accountsSoFar()));
		new LoginHelper(app(), device).initUserInfo(login.getTicket());
		return login.getTicket();
	}

	@Test
	public void theListShowsWhatTheSyncBrought() throws Exception {
		MainActivity main = newUser();
		DatabaseOpenHelper deviceB = otherDevice();
		String ticketB = logInOn(deviceB, app().getUserInfoPref().getEmail());
		note(deviceB, "fromB", "from device B", deviceB.getICategoryService().getDefaultCategory().getCategoryId(), null);
		// Device B sends its note and closes its database, so the note has to come into the main
		// screen's own database through the pull-down sync.
		sync(deviceB, ticketB);
		deviceB.close();
		pullDown(main);
		waitFor(() -> "同步成功".equals(toastText()));
		assertTrue(MainScreenTest.shownTitles(main).contains("from device B"));
	}

	@Test
	public void twoDevicesOfOneAccountSeeEachOthersChanges() throws Exception {
		MainActivity main = newUser();
		String email = app().getUserInfoPref().getEmail();
		String ticketA = app().getTicket();
		DatabaseOpenHelper deviceA = main.getHelper();
		addCategory(deviceA.getICategoryService(), "travel-id", "travel", 0);
		FMResource picture = new FMResource();
		picture.setId("pic-1");
		picture.setResName("view.png");
		picture.setResType(PublicEnum.ResourceType.IMAGE);
		picture.setEncodetype("Base64");
		ResourceHelper.saveResource("iVBORw0KGgo=", PublicEnum.ResourceType.IMAGE, "pic-1", "view.png");
		note(deviceA, "kept", "kept note", "travel-id", picture);
		note(deviceA, "gone", "gone note", "travel-id", null);
		sync(deviceA, ticketA);
		File pictureFile = new File(ResourceHelper.getResourcePath(PublicEnum.ResourceType.IMAGE, "pic-1", "view.png"));
		// Both devices resolve the same picture path. Deleting the file here means it can pass the
		// later isFile check only if device B's sync wrote it again.
		assertTrue(pictureFile.delete());

		DatabaseOpenHelper deviceB = otherDevice();
		String ticketB = logInOn(deviceB, email);
		sync(deviceB, ticketB);
		FMAsset kept = deviceB.getIAssetService().getAssetById("kept");
		assertEquals("kept note", kept.getTitle());
		assertEquals("travel", deviceB.getICategoryService().getCategoryById("travel-id").getCategoryName());
		assertEquals(1, deviceB.getIAssetService().getResourceListByAssetId("kept").size());
		assertTrue(pictureFile.isFile());
		assertNotNull(deviceB.getIAssetService().getAssetById("gone"));

		HashMap<PublicEnum.UpdateFieldsAsset, Object> change = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
		change.put(PublicEnum.UpdateFieldsAsset.Title, "kept, renamed");
		change.put(PublicEnum.UpdateFieldsAsset.Contents, "new text");
		deviceA.getIAssetService().updateAssetByLocal("kept", change, null);
		deviceA.getIAssetService().deleteAsset("gone", true);
		// Device A must sync before device B, because B can only fetch the title change and
		// deletion after A has sent them.
		sync(deviceA, ticketA);
		sync(deviceB, ticketB);
		kept = deviceB.getIAssetService().getAssetById("kept");
		assertEquals("kept, renamed", kept.getTitle());
		assertEquals("new text", kept.getContents());
		assertEquals(Long.valueOf(1000L), kept.getAddTimeStamp());
		assertTrue(kept.getUpdateTimeStamp() > 1000L);
		assertNull(deviceB.getIAssetService().getAssetById("gone"));
		deviceB.close();
	}

	@Test
	public void timesGoToTheServerInUtcInSummerToo() {
		TimeZone zone = TimeZone.getDefault();
		// Berlin is two hours ahead of UTC in July. A conversion that used the local zone instead
		// of GMT would be two hours off in both directions checked below. The finally block
		// restores the previous default zone for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals("2024-07-03 09:46:40.000 GMT", TimeConvert.getGmtFromTimeStamp(1720000000000L));
			assertEquals(1720000000000L, TimeConvert.getStampFromTimeGmt("2024-07-03 09:46:40.000 GMT"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withTheServerDownSyncEndsOfflineAndKeepsTheNotes() throws Exception {
		MainActivity main = newUser();
		DatabaseOpenHelper helper = main.getHelper();
		note(helper, "local", "local note", helper.getICategoryService().getDefaultCategory().getCategoryId(), null);
		// Points sync requests at a port on the local machine where the test expects nothing to
		// answer, so the pull-down sync fails.
		Option.APISERVER_HOST = "http://127.0.0.1:9/v2/";
		pullDown(main);
		waitFor(() -> main.getString(R.string.offline).equals(toastText()));
		FMAsset local = helper.getIAssetService().getAssetById("local");
		assertEquals(PublicEnum.ObjState.Add, local.getState());
		// The refresh indicator has been stopped even though the sync failed.
		assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refreshable_view)).isRefreshing());
	}
}
