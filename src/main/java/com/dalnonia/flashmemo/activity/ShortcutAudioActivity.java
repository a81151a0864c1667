package com.dalnonia.flashmemo.activity;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMMedia;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;
import com.dalnonia.simpleFunction.Common;
import com.dalnonia.simpleFunction.Encrypt;
import com.dalnonia.simpleFunction.TimeConvert;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Records from the microphone as soon as it opens; the record button stops and saves the
 * recording as a new note of the primary category.
 */
public class ShortcutAudioActivity extends OrmLiteBaseActivity<DatabaseOpenHelper> implements View.OnClickListener {
	private MediaRecorder recorder;
	private String resourceId = Encrypt.getUUId();
	private String fileName = resourceId + ".amr";
	private String audioPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_audio);
		findViewById(R.id.voice_record_btn).setOnClickListener(this);
		audioPath = Common.getResDir(PublicEnum.ResourceType.AUDIO) + fileName;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "record error", ex);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			recorder.stop();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "stop error", ex);
		}
		recorder.release();
		File file = new File(audioPath);
		if (file.length() > 0) {
			FMResource resource = new FMResource();
			resource.setId(resourceId);
			resource.setResName(fileName);
			resource.setResType(PublicEnum.ResourceType.AUDIO);
			resource.setEncodetype("Base64");
			long now = TimeConvert.getCurrentStamp();
			FMAsset asset = new FMAsset();
			asset.setId(Encrypt.getUUId());
			asset.setState(PublicEnum.ObjState.Add);
			asset.setTitle(Common.getDefaultName(PublicEnum.ShortcutOperationType.AUDIO));
			asset.setContents(new FMMedia(fileName, resourceId, PublicEnum.ResourceType.AUDIO).toString());
			asset.setRemark("");
			asset.setCategoryId(getHelper().getICategoryService().getFirstCategory().getCategoryId());
			asset.setAddTimeStamp(now);
			asset.setUpdateTimeStamp(now);
			asset.setIsMark(false);
			asset.setVersion("1");
			asset.setSizes((int) file.length());
			getHelper().getIAssetService().addAsset(asset, Arrays.asList(resource));
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().shouldBindAssetsOnStart = true;
			}
		}
		finish();
	}
}
