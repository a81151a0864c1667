/*
 * Exercises the main screen of a freshly signed-up user: the paged note list and its rows, the
 * category drawer and its counts, the create menu, the context menus of notes and categories, the
 * options menu and back key, and the location lookup at start. Notes and categories are written
 * straight through the services, then shown by calling bindAssets or building a new MainActivity.
 * Results are read back from the adapters, dialogs, toasts and the log. The 150 ms sleeps before
 * reloads and menu picks give the list's reload limit time to pass.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonia.flashmemo.activity.EditAssetActivity;
import com.dalnonia.flashmemo.activity.LoginActivity;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.activity.SettingActivity;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.function.MenuItemView;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/**
	 * Writes a note straight through the asset service with its title as its id, so later steps
	 * can find it by title; the screen is reloaded separately.
	 */
	static FMAsset addNote(MainActivity main, String title, String categoryId, long time) {
		FMAsset asset = new FMAsset();
		asset.setId(title);
		asset.setTitle(title);
		asset.setContents("<p>text of " + title + "</p>");
		asset.setRemark("remark of " + title);
		asset.setCategoryId(categoryId);
		asset.setAddTimeStamp(time);
		asset.setIsMark(false);
		main.getHelper().getIAssetService().addAsset(asset, null);
		return asset;
	}

	static ListView notesList(MainActivity main) {
		return (ListView) main.findViewById(R.id.asset_list);
	}

	/**
	 * Titles in adapter order, which is the order the list shows them.
	 */
	static List<String> shownTitles(MainActivity main) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < notesList(main).getAdapter().getCount(); i++) {
			titles.add(((FMAsset) notesList(main).getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * Picks an item of a context menu for the row at position of the list. The list reloads at
	 * most once in 100 ms, so a pick waits that long first.
	 */
	static void contextItem(MainActivity main, ListView list, int position, int itemId) throws Exception {
		Thread.sleep(150);
		// The menu info carries only the chosen row's position; its view is null and its id 0.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		// getMenuInfo is overridden so MainActivity sees the chosen row, as a long press would
		// supply it.
		main.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/**
	 * Drawer rows are maps; this finds the one whose name entry matches and fails the test when
	 * none does.
	 */
	static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void browsePagesOfTwelveMarkedFirstWithTheAccountInTheHeader() throws Exception {
		MainActivity main = newUser();
		String defaultId = main.getHelper().getICategoryService().getDefaultCategory().getCategoryId();
		// Fourteen notes get stamps 1001 to 1014, so note14 is the newest and note1 the oldest;
		// note3 is then marked.
		for (int i = 1; i <= 14; i++) {
			addNote(main, "note" + i, defaultId, 1000 + i);
		}
		HashMap<PublicEnum.UpdateFieldsAsset, Object> mark = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
		mark.put(PublicEnum.UpdateFieldsAsset.IsMark, true);
		main.getHelper().getIAssetService().updateAssetByLocal("note3", mark, null);
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> true);
		// The first page holds twelve notes: the marked note3 first, then the rest newest first,
		// so note14 comes second.
		assertEquals(12, notesList(main).getAdapter().getCount());
		assertEquals("note3", shownTitles(main).get(0));
		assertEquals("note14", shownTitles(main).get(1));

		View row = notesList(main).getAdapter().getView(1, null, notesList(main));
		assertEquals("note14", ((TextView) row.findViewById(R.id.Tittle)).getText().toString());
		assertEquals("text of note14", ((TextView) row.findViewById(R.id.assetContent)).getText().toString());
		assertEquals("remark of note14", ((TextView) row.findViewById(R.id.assetRemark)).getText().toString());
		// A stamp of 1014 lies within the first day of the epoch, so the row's date reads
		// 1970-01-01.
		assertEquals("1970-01-01", ((TextView) row.findViewById(R.id.CreatTime)).getText().toString());

		Thread.sleep(150);
		// With first visible row 2, ten rows visible and twelve in all, 2 + 10 = 12 means the last
		// row is in view, which loads the next page and brings the count to 14 with note1 last.
		main.onScroll(notesList(main), 2, 10, 12);
		waitFor(() -> notesList(main).getAdapter().getCount() == 14);
		assertEquals("note1", shownTitles(main).get(13));

		// The drawer header shows the account's email and the used and total space of a new
		// account.
		assertEquals(app().getUserInfoPref().getEmail(), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("0B", ((TextView) main.findViewById(R.id.used_space)).getText().toString());
		assertEquals("104.8576MB", ((TextView) main.findViewById(R.id.total_space)).getText().toString());
	}

	@Test
	public void drawerListsCategoriesWithCountsAndFiltersTheNotes() throws Exception {
		MainActivity main = newUser();
		ICategoryService categories = main.getHelper().getICategoryService();
		addCategory(categories, "work-id", "work", 0);
		addNote(main, "a", categories.getDefaultCategory().getCategoryId(), 1);
		addNote(main, "b", "work-id", 2);
		addNote(main, "c", "work-id", 3);
		// A new MainActivity is built so the drawer is filled after the work category and the
		// three notes exist.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Four drawer rows are expected for this user, so rows are looked up by name rather than
		// by position.
		assertEquals(4, drawer.getAdapter().getCount());
		int workRow = rowOf(drawer, "work");
		View row = drawer.getAdapter().getView(workRow, null, drawer);
		// The count shows as (2) in the row view and is held as text under assetNo in the row map.
		assertEquals("(2)", ((TextView) row.findViewById(R.id.assetNum)).getText().toString());
		assertEquals("(1)", ((HashMap<?, ?>) drawer.getAdapter().getItem(rowOf(drawer, "默认"))).get("assetNo"));

		Thread.sleep(150);
		// Clicking the work row filters the list to that category, newest first: c with stamp 3
		// before b with stamp 2.
		drawer.performItemClick(row, workRow, 0);
		waitFor(() -> true);
		assertEquals(List.of("c", "b"), shownTitles(main));
	}

	@Test
	public void createMenuOpensAndItsTextItemOpensTheEditor() throws Exception {
		MainActivity main = newUser();
		MenuItemView menu = (MenuItemView) main.findViewById(R.id.myViewLB);
		// The menu's items start hidden; the create button shows them, picking the first starts
		// EditAssetActivity, and afterwards the fourth item is hidden.
		assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
		click(main, R.id.fragment_asset_btn);
		assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
		menu.getChildAt(0).performClick();
		assertEquals(EditAssetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, menu.getChildAt(3).getVisibility());
	}

	@Test
	public void noteMenuMarksAndDeletesThroughTheTrash() throws Exception {
		MainActivity main = newUser();
		String defaultId = main.getHelper().getICategoryService().getDefaultCategory().getCategoryId();
		addNote(main, "old", defaultId, 1);
		addNote(main, "new", defaultId, 2);
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> true);
		// The list starts as new, old. Item 2 on row 1 marks old and lifts it above new; item 1 on
		// row 0 then unmarks it and the newest-first order returns.
		contextItem(main, notesList(main), 1, 2);
		assertEquals(List.of("old", "new"), shownTitles(main));
		Thread.sleep(150);
		contextItem(main, notesList(main), 0, 1);
		assertEquals(List.of("new", "old"), shownTitles(main));

		// Item 3 on a note of a normal category moves it into the trash category instead of
		// deleting it.
		contextItem(main, notesList(main), 0, 3);
		assertEquals(List.of("old"), shownTitles(main));
		String trashId = main.getHelper().getICategoryService().getRecycleCategory().getCategoryId();
		assertEquals(trashId, main.getHelper().getIAssetService().getAssetById("new").getCategoryId());

		// With the trash selected and reloaded, the same item removes the note for good.
		app().setCurrentSelectedCategoryId(trashId);
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> true);
		contextItem(main, notesList(main), 0, 3);
		assertNull(main.getHelper().getIAssetService().getAssetById("new"));
	}

	@Test
	public void categoryMenuCreatesRenamesShowsDeletesEmptiesAndSetsPrimary() throws Exception {
		MainActivity main = newUser();
		ICategoryService categories = main.getHelper().getICategoryService();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

		// Item 9 opens the new-category dialog; confirming with no name shows the
		// input_a_category_name toast, read from the custom toast view's ToastText, and confirming
		// with ideas creates the category.
		contextItem(main, drawer, 0, 9);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(main.getString(R.string.input_a_category_name),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString());
		((EditText) create.findViewById(R.id.add_category_name)).setText("ideas");
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(categories.isExist("ideas"));

		// Item 7 opens the rename dialog, which turns ideas into plans.
		contextItem(main, drawer, rowOf(drawer, "ideas"), 7);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.updated_category_name)).setText("plans");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(categories.isExist("plans"));
		String plansId = (String) ((HashMap<?, ?>) drawer.getAdapter().getItem(rowOf(drawer, "plans"))).get("id");
		addNote(main, "p1", plansId, 1);
		// Item 11 makes plans the first category, taking that place from the default one.
		contextItem(main, drawer, rowOf(drawer, "plans"), 11);
		assertEquals(plansId, categories.getFirstCategory().getCategoryId());

		// Item 8 shows the default category's attributes: no notes, because p1 lives in plans, and
		// not first, because plans is.
		contextItem(main, drawer, rowOf(drawer, "默认"), 8);
		String attributes = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(attributes, attributes.contains("笔记数量：0") && attributes.contains("首选类别：否"));

		// Item 12 takes the first place from plans, and the default category holds it again.
		contextItem(main, drawer, rowOf(drawer, "plans"), 12);
		assertEquals("默认", categories.getFirstCategory().getCategoryName());

		// Item 6 deletes plans once the dialog is confirmed, and its note p1 goes with it.
		contextItem(main, drawer, rowOf(drawer, "plans"), 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertFalse(categories.isExist("plans"));
		assertNull(main.getHelper().getIAssetService().getAssetById("p1"));

		String trashId = categories.getRecycleCategory().getCategoryId();
		addNote(main, "junk", trashId, 2);
		// Item 10 on the trash row empties the trash, leaving zero notes in it.
		contextItem(main, drawer, rowOf(drawer, "废件箱"), 10);
		assertEquals(0, main.getHelper().getIAssetService().getRecordCountByCategoryId(trashId));
	}

	@Test
	public void optionsMenuOpensSettingsLogsOutAndBackTwiceExits() throws Exception {
		MainActivity main = newUser();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back press only shows the clickOneMore toast; the second must end the process
		// with status 0.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(main.getString(R.string.clickOneMore),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString());
		SecurityManager before = System.getSecurityManager();
		// The security manager turns System.exit into a SecurityException carrying the status, so
		// the test run goes on and the status can be checked; checkPermission is emptied so every
		// other check passes, and the previous manager is put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			// Reaching this line means the second back press did not try to exit.
			throw new AssertionError("the second back press did not end the app");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}

		// Logging out starts LoginActivity, which shows its form.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(login.findViewById(R.id.loginEmail) != null);
	}

	@Test
	public void theLocationAtStartReachesTheCallback() throws Exception {
		// A GPS fix at 31.5,121.25 is set as the last known location of an enabled provider before
		// the user exists, so the lookup MainActivity makes at start finds it.
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.5);
		location.setLongitude(121.25);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		newUser();
		boolean logged = false;
		// BaiDuLocation joins latitude and longitude with a comma, so MainActivity is expected to
		// log the exact text 31.5,121.25 under its TAG.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
			logged |= "31.5,121.25".equals(item.msg);
		}
		assertTrue(logged);
	}
}
