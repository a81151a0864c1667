/*
 * Offers a radial add menu: tapping the central image expands a MenuItemView of four icon buttons,
 * and the index of the tapped item starts one way of creating an asset. Text and audio open their
 * activities directly, while camera and gallery use startActivityForResult with request codes 1
 * and 2. onActivityResult turns either result into an absolute image path under the image resource
 * folder, resizes it and opens EditAssetActivity with it as the photoName extra.
 */
package com.dalnonia.flashmemo.function;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.activity.EditAssetActivity;
import com.dalnonia.flashmemo.activity.ShortcutAudioActivity;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.Encrypt;

import java.io.File;

public class AssetFragment extends Fragment implements View.OnClickListener,
		OnItemClickListener {
	private MenuItemView itemView;
	private static String TAG = "AssetFragment";
	private ImageView fragment_asset_btn;

	/**
	 * Set by item 1 just before the camera starts and read back for request code 1, since the
	 * camera writes the picture to this path.
	 */
	private String tempImagePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.asset_fragment, container, false);
		fragment_asset_btn = (ImageView) view
				.findViewById(R.id.fragment_asset_btn);
		itemView = (MenuItemView) view.findViewById(R.id.myViewLB);
		itemView.setPosition(3);
		itemView.setRadius(130.0F);

		fragment_asset_btn.setOnClickListener(this);
		setMenuItemView();

		return view;
	}

	/**
	 * 设置内部图片按钮
	 */
	private void setMenuItemView() {
		ImageButton imageButton1 = new ImageButton(getActivity());
		imageButton1.setBackgroundResource(R.drawable.text);
		ImageButton imageButton2 = new ImageButton(getActivity());
		imageButton2.setBackgroundResource(R.drawable.camera);
		ImageButton imageButton3 = new ImageButton(getActivity());
		imageButton3.setBackgroundResource(R.drawable.microphone);
		ImageButton imageButton4 = new ImageButton(getActivity());
		imageButton4.setBackgroundResource(R.drawable.image);

		itemView.addView(imageButton1);
		itemView.addView(imageButton2);
		itemView.addView(imageButton3);
		itemView.addView(imageButton4);

	}

	/**
	 * 打开主菜单图标
	 */
	@Override
	public void onClick(View view) {
		MyAnimations.getRotateAnimation(fragment_asset_btn, 0.0F, 270.0F, 300);
		MyAnimations.startAnimations(this, itemView, 300);
	}

	/**
	 * 按钮事件
	 */
	@Override
	public void onclick(int index) {
		// Any launch failure is logged and swallowed, so a missing camera or gallery app leaves
		// the menu unchanged.
		try {
			switch (index) {
			case 0:

				Intent addasset = new Intent();
				addasset.setClass(getActivity(), EditAssetActivity.class);
				startActivity(addasset);
				Log.d(TAG, "creat mixes asset");
				break;
			case 1:
				// Builds a fresh path such as <image dir><key>.jpg and passes it as EXTRA_OUTPUT
				// so the camera saves the picture there.
				tempImagePath = Common.getResDir(PublicEnum.ResourceType.IMAGE)
						+ Common.getKeyId() + ".jpg";
				File file = new File(tempImagePath);
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(file);
				i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(i, 1);
				Log.d(TAG, "creat camera asset");
				break;
			case 2:
				Intent audioIntent = new Intent();
				audioIntent.putExtra("type",
						PublicEnum.AudioSource.MAIN_SCREEN.toString());
				audioIntent.setClass(getActivity(),
						ShortcutAudioActivity.class);
				startActivity(audioIntent);
				Log.d(TAG, "creat audio asset");
				break;
			case 3:
				// The picked image's content URI comes back in onActivityResult under request code
				// 2.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, 2);
				Log.d(TAG, "creat gallery asset");
				break;

			default:
				break;

			}
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
		}
	}

	/**
	 * 拍照回掉函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			String photoName = "";

			Intent intent = new Intent();
			// A UUID is drawn for every result but only names the copied file in the gallery case.
			String objectId = Encrypt.getUUId();

			switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					photoName = tempImagePath;
				}
				break;
			case 2:

				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					ContentResolver cr = getActivity().getContentResolver();
					// Resolves the content URI to a file path through the media DATA column; the
					// finally block closes the cursor even if the column lookup throws.
					Cursor cur = cr.query(uri, null, null, null, null);
					String photoPath;
					try {
						cur.moveToFirst();
						photoPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					} finally {
						cur.close();
					}
					// Keeps the source extension from the last dot, so picking /sdcard/DCIM/a.png
					// yields <uuid>.png in the image folder, and the copy, not the original, is
					// what the editor gets.
					String name = objectId + photoPath.substring(photoPath.lastIndexOf("."));
					File imageFile = new File(Common.getResDir(PublicEnum.ResourceType.IMAGE), name);
					Common.copyFile(new File(photoPath), imageFile);
					photoName = imageFile.getAbsolutePath();
				}
				break;

			}
			// photoName stays the empty string when the result is not RESULT_OK or the request
			// code is neither 1 nor 2; then no editor opens.
			if (photoName.length() == 0)
				return;
			// Camera and gallery images both go through setImageSize before the editor opens.
			Common.setImageSize(photoName, 600);
			intent.setClass(getActivity(), EditAssetActivity.class);
			// Unlike item 0, this launch carries an action string and the image path, so the
			// editor receives the new file.
			intent.setAction("MainActivity");
			intent.putExtra("photoName", photoName);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "ERROR:", e);

		}
	}
}
