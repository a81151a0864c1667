/*
 * Builds or loads an asset's sample picture on the given executor, then posts the result to the
 * callback through the handler, so imageLoad runs on the handler's thread; the bitmap may be null.
 */
package com.dalnonia.simpleFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public class AsyncLoadSampleImage {
	public void loadSampleImage(final Context context, final String assetId, final String sampleImg, final ImageCallBack imageCallBack, ExecutorService executorService, final Handler handler){
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = AssetHelper.getSampleImage(context, assetId, sampleImg);
				handler.post(new Runnable() {
					public void run() {
						imageCallBack.imageLoad(bitmap);
					}
				});
			}
		});	
		
	}
	public interface ImageCallBack{
		public abstract void imageLoad(Bitmap bitmap);
	}
}
