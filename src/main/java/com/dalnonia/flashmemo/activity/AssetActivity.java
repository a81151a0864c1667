package com.dalnonia.flashmemo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.AssetHelper;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.TimeConvert;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

/**
 * Shows one note (extra "id"): title, date, contents with their pictures, remark. A recording
 * shows as its audio picture and plays when tapped.
 */
public class AssetActivity extends OrmLiteBaseActivity<DatabaseOpenHelper> {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset);
		String assetId = getIntent().getStringExtra("id");
		FMAsset asset = getHelper().getIAssetService().getAssetById(assetId);
		if (asset == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.Tittle)).setText(asset.getTitle());
		((TextView) findViewById(R.id.CreatTime)).setText(TimeConvert.getDateFromTimeStamp(asset.getAddTimeStamp()));
		((TextView) findViewById(R.id.itemRemark)).setText(asset.getRemark());
		String viewContent = AssetHelper.getViewContent(getHelper().getIAssetService(), assetId, asset.getContents());
		final String audioDir = Common.getResDir(PublicEnum.ResourceType.AUDIO);
		Spanned html = Html.fromHtml(viewContent, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Bitmap bitmap = source.startsWith(audioDir) ? Common.getAudioImageBitmap(AssetActivity.this, source)
						: BitmapFactory.decodeFile(source);
				if (bitmap == null) {
					return null;
				}
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				return drawable;
			}
		}, null);
		SpannableStringBuilder content = new SpannableStringBuilder(html);
		for (ImageSpan image : content.getSpans(0, content.length(), ImageSpan.class)) {
			final String source = image.getSource();
			if (source != null && source.startsWith(audioDir)) {
				content.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						play(source);
					}
				}, content.getSpanStart(image), content.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		TextView contentView = (TextView) findViewById(R.id.itemContent);
		contentView.setText(content);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** 播放录音 */
	void play(String path) {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "play error", ex);
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
