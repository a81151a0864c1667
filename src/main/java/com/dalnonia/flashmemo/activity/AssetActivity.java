package com.dalnonia.flashmemo.activity;

import android.content.Context;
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
		final String viewContent = AssetHelper.getViewContent(getHelper().getIAssetService(), assetId, asset.getContents());
		final String audioDir = Common.getResDir(PublicEnum.ResourceType.AUDIO);
		final TextView contentView = (TextView) findViewById(R.id.itemContent);
		// Pictures fit the content view's width, which it has once it is laid out.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				SpannableStringBuilder content = new SpannableStringBuilder(fromViewContent(AssetActivity.this, viewContent,
						contentView.getWidth() - contentView.getTotalPaddingLeft() - contentView.getTotalPaddingRight()));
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
				contentView.setText(content);
			}
		});
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * A note's view content (AssetHelper.getViewContent) as text: each picture drawn from its file,
	 * a recording as its audio picture, and a picture wider than maxWidth fitted to it.
	 */
	static Spanned fromViewContent(final Context context, String viewContent, final int maxWidth) {
		final String audioDir = Common.getResDir(PublicEnum.ResourceType.AUDIO);
		return Html.fromHtml(viewContent, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Bitmap bitmap = source.startsWith(audioDir) ? Common.getAudioImageBitmap(context, source)
						: BitmapFactory.decodeFile(source);
				if (bitmap == null) {
					return null;
				}
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				int width = Math.min(bitmap.getWidth(), maxWidth);
				drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
				return drawable;
			}
		}, null);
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
