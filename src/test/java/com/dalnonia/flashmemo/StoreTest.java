/*
 * Tests the local note store through the services of DatabaseOpenHelper: category paging with
 * marked notes first, moving notes to trash, which deletes are queued for sync, keyword search
 * over an index written on other threads, and the first-creation step that moves an old
 * flashmemo.db or clears the index folder. openStore and oldDatabase both set
 * PublicVariable.userId and appId before getting the helper from OpenHelperManager. The remaining
 * private methods add notes and read pages of ids through those services.
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.conservice.IndexHelper;
import com.dalnonia.flashmemo.contract.IAssetService;
import com.dalnonia.flashmemo.contract.ICategoryService;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMSearch;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The local note store through DatabaseOpenHelper's services, for user 7 of FlashMemo. */
public class StoreTest extends AppTestBase {
	/**
	 * Set by openStore or oldDatabase. The tests use them only after one of those has run.
	 */
	private DatabaseOpenHelper helper;
	private IAssetService assets;
	private ICategoryService categories;

	private void openStore() {
		// Set before getHelper. They match the userId and appId of the category row that
		// oldDatabase writes.
		PublicVariable.userId = "7";
		PublicVariable.appId = "FlashMemo";
		helper = OpenHelperManager.getHelper(app(), DatabaseOpenHelper.class);
		assets = helper.getIAssetService();
		categories = helper.getICategoryService();
		addCategory("d", "默认", 1);
		// Every store starts with categories d and t. The tests use t as the trash.
		addCategory("t", "废件箱", 9);
	}

	private void addCategory(String id, String name, int flag) {
		// Uses AppTestBase's addCategory, which reports success as a boolean.
		assertTrue(addCategory(categories, id, name, flag));
	}

	private FMAsset note(String id, String category, long time, String title, PublicEnum.ObjState state) {
		FMAsset asset = new FMAsset();
		asset.setId(id);
		asset.setCategoryId(category);
		asset.setAddTimeStamp(time);
		asset.setTitle(title);
		// Every note's contents begin with "contents of", so a search for "contents" matches all
		// of them.
		asset.setContents("contents of " + title);
		asset.setRemark("remark " + id);
		asset.setIsMark(false);
		asset.setState(state);
		assertTrue(assets.addAsset(asset, null));
		return asset;
	}

	private List<String> page(String keywords, String category, int page) {
		FMSearch search = new FMSearch();
		search.keywords = keywords;
		search.categoryId = category;
		search.currentPageIndex = page;
		// Twelve notes per page, and currentPageIndex counts from 1.
		search.pageSize = 12;
		// Paging without keywords sorts newest first. Keyword searches keep the order the search
		// returns.
		if (keywords == null) {
			search.sortColumn = "addTimeStamp";
			search.sortType = "DESC";
		}
		List<String> ids = new ArrayList<String>();
		for (FMAsset asset : assets.getAssetList(search)) {
			ids.add(asset.getId());
		}
		return ids;
	}

	@Test
	public void notesInCategoriesPageTrashAndDelete() throws Exception {
		openStore();
		addCategory("w", "work", 0);
		for (int i = 1; i <= 14; i++) {
			// n1 to n14 with timestamps 1001 to 1014. Only n1 to n3 go into work.
			note("n" + i, i <= 3 ? "w" : "d", 1000 + i, "note " + i, PublicEnum.ObjState.Add);
		}
		HashMap<PublicEnum.UpdateFieldsAsset, Object> mark = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
		mark.put(PublicEnum.UpdateFieldsAsset.IsMark, true);
		assertTrue(assets.updateAssetByLocal("n2", mark, null));

		List<String> first = page(null, null, 1);
		assertEquals(12, first.size());
		assertEquals("n2", first.get(0));
		// The marked n2 comes first, then the rest newest first: n14 down to n4 makes 12 rows.
		assertEquals("n14", first.get(1));
		// Page 2 holds the two left over, n3 and n1.
		assertEquals(List.of("n3", "n1"), page(null, null, 2));
		assertEquals(List.of("n2", "n3", "n1"), page(null, "w", 1));

		HashMap<PublicEnum.UpdateFieldsAsset, Object> toTrash = new HashMap<PublicEnum.UpdateFieldsAsset, Object>();
		toTrash.put(PublicEnum.UpdateFieldsAsset.Category, "t");
		assertTrue(assets.updateAssetByLocal("n3", toTrash, null));
		assertEquals(List.of("n3"), page(null, "t", 1));
		// n3 moved to the trash is no longer counted under all categories: 14 - 1 = 13.
		assertEquals(13, page(null, null, 1).size() + page(null, null, 2).size());

		note("synced", "d", 500, "synced", PublicEnum.ObjState.Normal);
		// Deleting a synced note queues its id for the server.
		assertTrue(assets.deleteAsset("synced", true));
		// n3 was still in state Add, so deleting it removes the row and queues nothing. Only
		// "synced" is in the list below.
		assertTrue(assets.deleteAsset("n3", true));
		assertEquals(null, assets.getAssetById("n3"));
		assertEquals(1, helper.getIObjDeleteService().getObjDeleteList(1).size());
		assertEquals("synced", helper.getIObjDeleteService().getObjDeleteList(1).get(0).getObjId());
	}

	@Test
	public void searchFindsAWordOfTitleContentsOrRemark() throws Exception {
		openStore();
		note("a", "d", 1, "apple pie", PublicEnum.ObjState.Add);
		note("b", "d", 2, "banana", PublicEnum.ObjState.Add);
		note("c", "d", 3, "cherry", PublicEnum.ObjState.Add);
		// The index is written by threads of its own.
		waitFor(() -> page("apple", null, 1).size() == 1 && page("banana", null, 1).size() == 1
				&& page("cherry", null, 1).size() == 1);
		assertEquals(List.of("a"), page("pie", null, 1));
		assertEquals(List.of("c"), page("c", null, 1));
		assertTrue(page("durian", null, 1).isEmpty());
		// All three notes match through their shared contents prefix.
		assertEquals(3, page("contents", null, 1).size());

		// A title that sync changes is found under its new words.
		FMAsset renamed = new FMAsset();
		renamed.setId("b");
		renamed.setTitle("blueberry");
		assertTrue(assets.updateAsset(renamed));
		waitFor(() -> page("blueberry", null, 1).size() == 1);
	}

	@Test
	public void firstCreationMovesTheOldDatabaseAndRemovesIt() throws Exception {
		File old = oldDatabase(0);
		// All 120 notes with distinct ids move into category d of the new store.
		assertEquals(120, helper.getIAssetService().getAssetListByCategoryId("d").size());
		assertEquals("默认", helper.getICategoryService().getDefaultCategory().getCategoryName());
		// The old file is removed after a move that succeeds.
		assertFalse(old.exists());
	}

	@Test
	public void anAssetPageThatFailsToMoveKeepsTheOldDatabase() throws Exception {
		File old = oldDatabase(1);
		// Forces creation. With the id old1 twice the move fails and the old file stays.
		helper.getWritableDatabase();
		assertTrue(old.exists());
	}

	/** An old database of 120 notes, the given number of them repeating an id; opens the new one. */
	private File oldDatabase(int repeated) throws Exception {
		// The old database sits under the name flashmemo.db in the app's databases folder.
		File old = app().getDatabasePath("flashmemo.db");
		old.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
		db.execSQL("CREATE TABLE fm_asset(id TEXT, title TEXT, categoryId TEXT, addTimeStamp INTEGER, isMark SMALLINT, sizes INTEGER)");
		for (int i = 0; i < 120; i++) {
			// Rows below repeated get id old1. With repeated 1, row 0 becomes old1 and so does row
			// 1, giving one duplicate.
			db.execSQL("INSERT INTO fm_asset VALUES(?,?,?,?,?,?)", new Object[] { "old" + (i < repeated ? 1 : i), "old note " + i, "d", i, 0, 1 });
		}
		db.execSQL("CREATE TABLE fm_category(categoryId TEXT, categoryName TEXT, userId TEXT, appId TEXT, flag INTEGER, isFirst SMALLINT)");
		db.execSQL("INSERT INTO fm_category VALUES('d','默认','7','FlashMemo',1,1)");
		// These tables only need to exist, so each gets a single id column.
		for (String table : new String[] { "fm_ObjDelete", "fm_Param", "fm_Platform", "fm_Resource",
				"fm_ResourceToAsset", "fm_ServerIndexs", "fm_SysParam", "fm_UserInfo" }) {
			db.execSQL("CREATE TABLE " + table + "(id TEXT)");
		}
		db.execSQL("CREATE TABLE fm_SysLoginUser(loginName TEXT)");
		// Closed before the helper opens the databases.
		db.close();

		PublicVariable.userId = "7";
		PublicVariable.appId = "FlashMemo";
		// The first migration test uses the services without a getWritableDatabase call, and the
		// second calls it itself.
		helper = OpenHelperManager.getHelper(app(), DatabaseOpenHelper.class);
		return old;
	}

	@Test
	public void firstCreationWithoutAnOldDatabaseEmptiesTheIndexFolder() throws Exception {
		// A leftover file in the index subfolder for user 7.
		File stale = new File(new IndexHelper().getIndexFolder(), "7/stale");
		stale.getParentFile().mkdirs();
		assertTrue(stale.createNewFile());
		// First creation with no old database must delete it.
		OpenHelperManager.getHelper(app(), DatabaseOpenHelper.class).getWritableDatabase();
		assertFalse(stale.exists());
	}
}
