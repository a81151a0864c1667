/*
 * Drives the note flows through the real activities under Robolectric: creating notes from the
 * create menu (text, camera, audio recorder, gallery), editing and viewing them, and refusing an
 * empty note. The static helpers build on AppTestBase's click, next, type and returnTo. picture
 * writes a small PNG that takes the place of camera and gallery output, and declared fields read
 * by reflection tell the tests where the app expects those files. Each result is checked on screen
 * and again through the asset service from main.getHelper().
 */
package com.dalnonia.flashmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.dalnonia.flashmemo.activity.AssetActivity;
import com.dalnonia.flashmemo.activity.EditAssetActivity;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.activity.ShortcutAudioActivity;
import com.dalnonia.flashmemo.function.MenuItemView;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.AssetHelper;
import com.dalnonia.simpleFunction.Common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class NotesTest extends AppTestBase {

	/** Opens item i of the create menu. */
	static void createMenuItem(MainActivity main, int item) {
		// Opens the create menu first, then clicks child number item of the MenuItemView. In these
		// tests 0 opens the text editor, 1 the camera, 2 the audio recorder and 3 the gallery.
		click(main, R.id.fragment_asset_btn);
		((MenuItemView) main.findViewById(R.id.myViewLB)).getChildAt(item).performClick();
	}

	static void save(EditAssetActivity editor) {
		// Sends the save item straight to the editor as a RoboMenuItem, so no action bar is
		// involved. Saving an empty note leaves the editor open (see anEmptyNoteIsRefused).
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
	}

	/** Back on the main screen after another screen closed. */
	static void back(MainActivity main) throws Exception {
		// A fixed 150 ms pause before returnTo. Tests that read the list right after back rely on
		// it.
		Thread.sleep(150);
		returnTo(main);
	}

	static String titleShown(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.asset_list);
		// row is an adapter position, not a visible child index, so it works even when the row has
		// not been laid out.
		return ((FMAsset) list.getAdapter().getItem(row)).getTitle();
	}

	static File picture(File file, int width) throws Exception {
		// Height is width * 3 / 4 by integer division: 64 gives 48, 600 gives 450 (checked in the
		// viewer test) and 640 gives 480.
		BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		// One red pixel keeps the image from being a single colour. It needs a width of at least
		// 4.
		image.setRGB(3, 3, 0xff0000);
		// Creates the parent folders, because the targets are resource and cache subfolders that
		// may not exist yet.
		file.getParentFile().mkdirs();
		// Always writes PNG data, whatever the file's extension, so "shot.jpeg" below holds a PNG.
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void aTextNoteFromTheCreateMenuShowsFirst() throws Exception {
		MainActivity main = newUser();
		String defaultId = main.getHelper().getICategoryService().getDefaultCategory().getCategoryId();
		// An older note with timestamp 1 is in the list already, so the assert on row 0 shows that
		// the new note sorts above it.
		MainScreenTest.addNote(main, "older", defaultId, 1);
		createMenuItem(main, 0);
		EditAssetActivity editor = next(main, EditAssetActivity.class);
		type(editor, R.id.editTitle, "shopping");
		type(editor, R.id.editContent, "milk and bread");
		save(editor);
		assertTrue(editor.isFinishing());
		back(main);
		assertEquals("shopping", titleShown(main, 0));
		FMAsset saved = (FMAsset) ((ListView) main.findViewById(R.id.asset_list)).getAdapter().getItem(0);
		// For a plain text note the sample equals the typed contents.
		assertEquals("milk and bread", saved.getSample());
		assertEquals(defaultId, saved.getCategoryId());
	}

	@Test
	public void aCameraPictureBecomesANoteWithItsSampleImage() throws Exception {
		MainActivity main = newUser();
		createMenuItem(main, 1);
		// The host has no camera app: the shot lands where the fragment asked for it.
		Fragment fragment = main.getFragmentManager().findFragmentById(R.id.asset_fragment);
		// The fragment's tempImagePath is where the capture intent asked for the photo. Writing
		// the picture there takes the place of the camera app.
		java.lang.reflect.Field target = fragment.getClass().getDeclaredField("tempImagePath");
		target.setAccessible(true);
		File shot = picture(new File((String) target.get(fragment)), 64);
		// A cancelled shot opens nothing.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
		fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		assertNull(shadowOf(main).peekNextStartedActivity());
		// RESULT_OK with a null Intent: the photo is taken from tempImagePath, not from result
		// data.
		fragment.onActivityResult(1, Activity.RESULT_OK, null);

		EditAssetActivity editor = next(main, EditAssetActivity.class);
		save(editor);
		back(main);
		FMAsset note = main.getHelper().getIAssetService().getAssetById(
				((FMAsset) ((ListView) main.findViewById(R.id.asset_list)).getAdapter().getItem(0)).getId());
		assertTrue(note.getTitle().startsWith("闪记_"));
		assertTrue(note.getContents().startsWith("<fm_media src=\"" + shot.getName()));
		assertEquals(1, main.getHelper().getIAssetService().getResourceListByAssetId(note.getId()).size());
		// The sample image is stored as .jpg although the shot was written as PNG.
		assertTrue(note.getSampleImg().endsWith(".jpg"));

		ListView list = (ListView) main.findViewById(R.id.asset_list);
		// The row's picture arrives asynchronously, so the test waits until the showpics ImageView
		// has a drawable.
		waitFor(() -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.showpics)).getDrawable() != null);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.showpics).getVisibility());

		// A row recycled for a note without a picture before its sample arrives shows none.
		MainScreenTest.addNote(main, "plain", note.getCategoryId(), 1);
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The row is bound to position 0, which starts its picture load. It is then handed back as
		// convertView for position 1 before that load ends.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		Thread.sleep(300);
		waitFor(() -> true);
		// After the pause the recycled row must have no drawable, so a late picture load must not
		// land on a row that now shows another note.
		assertNull(((ImageView) row.findViewById(R.id.showpics)).getDrawable());
	}

	@Test
	public void aJpegPictureGetsAThumbnailAsItsSample() throws Exception {
		// A 640 x 480 picture under a .jpeg name in the image resource folder.
		picture(new File(Common.getResDir(PublicEnum.ResourceType.IMAGE), "shot.jpeg"), 640);
		// The sample for that picture is a thumbnail 135 pixels wide.
		assertEquals(135, AssetHelper.getSampleImage(app(), "j1", "shot.jpeg").getWidth());
	}

	/** A gallery whose rows don't have the file's path second. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the query. It is static because Robolectric creates the provider
		 * instance.
		 */
		static File picked;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The file path is in the third column, after "title". Code that finds it by the DATA
			// column name gets the path, while code that reads column 1 gets "a photo".
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", MediaStore.Images.Media.DATA });
			// Every query returns this one row, whatever the Uri, projection or selection.
			cursor.addRow(new Object[] { 1, "a photo", picked.getAbsolutePath() });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aGalleryPictureIsCopiedIntoTheEditor() throws Exception {
		MainActivity main = newUser();
		Gallery.picked = picture(new File(app().getCacheDir(), "gallery/photo.png"), 64);
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		createMenuItem(main, 3);
		main.getFragmentManager().findFragmentById(R.id.asset_fragment)
				.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		EditAssetActivity editor = next(main, EditAssetActivity.class);
		// The editor gets the path of the copied picture in its "photoName" extra.
		File copy = new File(editor.getIntent().getStringExtra("photoName"));
		// getResDir's value ends in a slash, hence the appended "/". The copy must sit directly in
		// the image resource folder.
		assertEquals(Common.getResDir(PublicEnum.ResourceType.IMAGE), copy.getParent() + "/");
		// The copy keeps the .png extension and exists as a file.
		assertTrue(copy.getName().endsWith(".png") && copy.isFile());
	}

	@Test
	public void editingANoteShowsTheNewTextAndMarksItForSync() throws Exception {
		MainActivity main = newUser();
		FMAsset asset = new FMAsset();
		asset.setId("n1");
		asset.setTitle("draft");
		asset.setContents("first words");
		asset.setRemark("");
		asset.setCategoryId(main.getHelper().getICategoryService().getDefaultCategory().getCategoryId());
		asset.setAddTimeStamp(1L);
		asset.setIsMark(false);
		// Stored as Normal so that the edit below has to move it to Edit.
		asset.setState(PublicEnum.ObjState.Normal);
		main.getHelper().getIAssetService().addAsset(asset, null);
		// The service adds the note directly, so the list is rebound by hand after a short pause.
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> true);

		// The first context item of row 0 opens the editor on that note.
		MainScreenTest.contextItem(main, (ListView) main.findViewById(R.id.asset_list), 0, 0);
		EditAssetActivity editor = next(main, EditAssetActivity.class);
		assertEquals("first words", ((TextView) editor.findViewById(R.id.editContent)).getText().toString());
		type(editor, R.id.editTitle, "final");
		type(editor, R.id.editContent, "last words");
		save(editor);
		back(main);
		assertEquals("final", titleShown(main, 0));
		FMAsset saved = main.getHelper().getIAssetService().getAssetById("n1");
		assertEquals("last words", saved.getSample());
		assertEquals(PublicEnum.ObjState.Edit, saved.getState());
		assertTrue(saved.getUpdateFields().contains("Title") && saved.getUpdateFields().contains("Contents"));
		// Remark was "" before and is left alone, so only Title and Contents are recorded as
		// changed.
		assertFalse(saved.getUpdateFields().contains("Remark"));
	}

	@Test
	public void openingANoteShowsTitleContentsWithItsPictureAndRemark() throws Exception {
		MainActivity main = newUser();
		File photo = picture(new File(Common.getResDir(PublicEnum.ResourceType.IMAGE), "photo.png"), 64);
		Intent withPhoto = new Intent(main, EditAssetActivity.class).setAction("MainActivity")
				.putExtra("photoName", photo.getAbsolutePath());
		EditAssetActivity editor = org.robolectric.Robolectric.buildActivity(EditAssetActivity.class, withPhoto).setup().get();
		type(editor, R.id.editTitle, "trip");
		type(editor, R.id.editContent, "by the sea");
		type(editor, R.id.editRemark, "summer");
		save(editor);
		Thread.sleep(150);
		main.bindAssets();
		waitFor(() -> true);

		ListView list = (ListView) main.findViewById(R.id.asset_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AssetActivity note = next(main, AssetActivity.class);
		assertEquals("trip", ((TextView) note.findViewById(R.id.Tittle)).getText().toString());
		assertEquals("summer", ((TextView) note.findViewById(R.id.itemRemark)).getText().toString());
		Spanned content = (Spanned) ((TextView) note.findViewById(R.id.itemContent)).getText();
		assertTrue(content.toString().startsWith("by the sea"));
		ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getSource().startsWith(Common.getResDir(PublicEnum.ResourceType.IMAGE)));
		assertTrue(new File(images[0].getSource()).isFile());
	}

	/** The contents as AssetActivity shows them for the note. */
	static TextView shownContent(MainActivity main, String id) {
		// setup() runs the whole lifecycle, so the content view is filled when this returns.
		AssetActivity note = org.robolectric.Robolectric.buildActivity(AssetActivity.class,
				new Intent(main, AssetActivity.class).putExtra("id", id)).setup().get();
		return (TextView) note.findViewById(R.id.itemContent);
	}

	@Test
	public void aNoteKeepsItsLinesAndSignsInTheViewerAndTheEditor() throws Exception {
		MainActivity main = newUser();
		createMenuItem(main, 0);
		EditAssetActivity editor = next(main, EditAssetActivity.class);
		type(editor, R.id.editTitle, "bread");
		// Contents with '&', '<' and a newline, to check that none of them is changed on the way
		// through storage.
		type(editor, R.id.editContent, "flour & water, salt\nbake 20 min, serve <3");
		save(editor);
		back(main);
		ListView list = (ListView) main.findViewById(R.id.asset_list);
		// The list row shows the newline as a space.
		assertEquals("flour & water, salt bake 20 min, serve <3", ((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.assetContent)).getText().toString());
		String id = ((FMAsset) list.getAdapter().getItem(0)).getId();
		// The viewer shows the newline and signs as typed.
		assertEquals("flour & water, salt\nbake 20 min, serve <3", shownContent(main, id).getText().toString());
		FMAsset synced = main.getHelper().getIAssetService().getAssetById(id);
		// Marks the note as synced, so the update fields after the next save show only that edit.
		synced.setState(PublicEnum.ObjState.Normal);
		main.getHelper().getIAssetService().updateAsset(synced);

		MainScreenTest.contextItem(main, (ListView) main.findViewById(R.id.asset_list), 0, 0);
		editor = next(main, EditAssetActivity.class);
		assertEquals("flour & water, salt\nbake 20 min, serve <3",
				((TextView) editor.findViewById(R.id.editContent)).getText().toString());
		type(editor, R.id.editTitle, "bread, baked");
		save(editor);
		FMAsset saved = main.getHelper().getIAssetService().getAssetById(id);
		assertTrue(saved.getUpdateFields().contains("Title"));
		// Only the title changed, so Contents must not be listed although the text went through
		// the editor again.
		assertFalse(saved.getUpdateFields().contains("Contents"));
	}

	@Test
	public void editingANoteWithAPictureKeepsThePictureWhichFitsTheViewer() throws Exception {
		MainActivity main = newUser();
		// 600 x 450, wider than the viewer, so the scaling is visible below.
		File photo = picture(new File(Common.getResDir(PublicEnum.ResourceType.IMAGE), "photo.png"), 600);
		EditAssetActivity editor = org.robolectric.Robolectric.buildActivity(EditAssetActivity.class,
				new Intent(main, EditAssetActivity.class).putExtra("photoName", photo.getAbsolutePath())).setup().get();
		type(editor, R.id.editContent, "before");
		save(editor);
		FMAsset note = main.getHelper().getIAssetService().getAssetListByCategoryId(
				main.getHelper().getICategoryService().getDefaultCategory().getCategoryId()).get(0);
		// What follows "before" in the stored contents is the markup added for the picture.
		String media = main.getHelper().getIAssetService().getAssetById(note.getId()).getContents().substring("before".length());

		editor = org.robolectric.Robolectric.buildActivity(EditAssetActivity.class,
				new Intent(main, EditAssetActivity.class).putExtra("id", note.getId())).setup().get();
		Editable shown = ((EditText) editor.findViewById(R.id.editContent)).getText();
		// The editor shows the picture as an ImageSpan and not as raw img or fm_media tags. The
		// shown text is the failure message.
		assertFalse(shown.toString(), shown.toString().contains("<img") || shown.toString().contains("<fm_media"));
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// Replaces only the text in the Editable, so the picture span stays.
		shown.replace(0, "before".length(), "after");
		save(editor);
		FMAsset edited = main.getHelper().getIAssetService().getAssetById(note.getId());
		// The picture markup is stored back unchanged after the new text.
		assertEquals("after" + media, edited.getContents());
		// Still one linked resource: saving again does not add the picture twice.
		assertEquals(1, main.getHelper().getIAssetService().getResourceListByAssetId(note.getId()).size());
		assertEquals("after", edited.getSample());

		TextView content = shownContent(main, note.getId());
		ImageSpan[] pictures = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		assertTrue(new File(pictures[0].getSource()).isFile());
		// The room inside the TextView's padding. The picture must be scaled down to it.
		int width = content.getWidth() - content.getTotalPaddingLeft() - content.getTotalPaddingRight();
		assertTrue(width > 0 && width < 600);
		assertEquals(width, pictures[0].getDrawable().getBounds().width());
		// Height keeps the 4:3 ratio: a width of 300 gives 300 * 450 / 600 = 225.
		assertEquals(width * 450 / 600, pictures[0].getDrawable().getBounds().height());
	}

	@Test
	public void aRecordedAudioNoteOpensWithItsAudioPicture() throws Exception {
		MainActivity main = newUser();
		createMenuItem(main, 2);
		ShortcutAudioActivity recorder = next(main, ShortcutAudioActivity.class);
		// audioPath is the file the recorder writes to. The test fills it in itself.
		java.lang.reflect.Field path = ShortcutAudioActivity.class.getDeclaredField("audioPath");
		path.setAccessible(true);
		File recording = new File((String) path.get(recorder));
		// The host's microphone writes nothing: the recording's bytes come from here.
		Files.write(recording.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// Clicking the record button here ends the recording, and the recorder finishes.
		click(recorder, R.id.voice_record_btn);
		assertTrue(recorder.isFinishing());
		back(main);
		assertEquals(Common.getDefaultName(PublicEnum.ShortcutOperationType.AUDIO), titleShown(main, 0));

		ListView list = (ListView) main.findViewById(R.id.asset_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AssetActivity note = next(main, AssetActivity.class);
		Spanned content = (Spanned) ((TextView) note.findViewById(R.id.itemContent)).getText();
		ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The audio is shown as an ImageSpan whose source is the recording's path.
		assertEquals(recording.getAbsolutePath(), images[0].getSource());
		assertNotNull(images[0].getDrawable());

		// Gives the shadow player a 1000 ms clip for this path, so playing it can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The first ClickableSpan in the contents starts playback of the recording.
		content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(note.findViewById(R.id.itemContent));
		java.lang.reflect.Field player = AssetActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(note)).isPlaying());
	}

	@Test
	public void anEmptyNoteIsRefused() throws Exception {
		MainActivity main = newUser();
		createMenuItem(main, 0);
		EditAssetActivity editor = next(main, EditAssetActivity.class);
		// Saves with the title and contents left empty.
		save(editor);
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.add_content), ShadowToast.getTextOfLatestToast());
		// Nothing was stored in the default category.
		assertEquals(0, main.getHelper().getIAssetService().getRecordCountByCategoryId(
				main.getHelper().getICategoryService().getDefaultCategory().getCategoryId()));
	}
}
