/*
 * ListView adapter over a list of FMAsset notes. Callers replace or append rows through setData
 * and edit them by position or asset id. Each edit method logs a failure and returns false instead
 * of throwing, and none calls notifyDataSetChanged, so the caller has to notify the list after
 * changes. getView reuses rows through ViewHolder, fills them from the asset and loads the
 * thumbnail asynchronously on MainActivity's thread pool, delivering it through its main-thread
 * handler.
 */
package com.dalnonia.flashmemo.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.activity.MainActivity;
import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.simpleFunction.AsyncLoadSampleImage;
import com.dalnonia.simpleFunction.TimeConvert;

import java.util.ArrayList;
import java.util.List;

public class MyAssetAdapter extends BaseAdapter {
	private String TAG = getClass().getName();
	private List<FMAsset> assets;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Last asset bound by getView. As a field, it keeps its value between getView calls.
	 */
	private FMAsset assetTemp;
	private AsyncLoadSampleImage asyncLoadSampleImage;

	
	public MyAssetAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Always starts with an empty list, so the other methods never see null.
		if (assets == null) {
			assets = new ArrayList<FMAsset>();
		}
		asyncLoadSampleImage = new AsyncLoadSampleImage();
	}

	/**
	 * With isAdd false the current rows are cleared first. If the adapter is then empty, a
	 * non-empty value becomes the list itself by reference, so later edits here change the
	 * caller's list. Otherwise the items are appended: 3 rows plus 2 items with isAdd true gives
	 * 5. A null or empty value with isAdd false leaves the adapter empty.
	 */
	public void setData(List<FMAsset> value, boolean isAdd) {
		if (!isAdd) {
			assets.clear();
		}

		if (value != null && value.size() > 0) {
			if (assets.size() == 0) {
				assets = value;
			} else {
				for (FMAsset a : value) {
					assets.add(a);
				}
			}
		}

	}

	public List<FMAsset> getData() {
		return assets;
	}

	/**
	 * A position beyond the current size throws inside the try, so the method returns false.
	 */
	public boolean addItem(int position, FMAsset asset) {
		boolean result = false;
		try {
			assets.add(position, asset);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			result = false;
		}

		return result;
	}

	public boolean addItem(FMAsset asset) {
		boolean result = false;
		try {
			assets.add(asset);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true even when the asset is not in the list, because the result of List.remove is
	 * ignored.
	 */
	public boolean removeItem(FMAsset asset) {
		boolean result = false;
		try {
			assets.remove(asset);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			result = false;
		}
		return result;
	}

	public boolean removeItem(int position) {
		boolean result = false;
		try {
			assets.remove(position);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Removes only the first asset whose id matches. A null or blank id returns false, while an id
	 * that is not found still returns true. An asset with a null id ahead of the match throws
	 * inside the try, so the result is false.
	 */
	public boolean removeItemByAssetId(String assetId){
		try {
			boolean result = false;
			if (assetId == null || assetId.trim().length() == 0) {
				return result;
			}

			if (assets != null) {
				FMAsset asset_f = null;
				boolean is_exist = false;
				for (FMAsset o : assets) {
					if (o.getId().equals(assetId)) {

						is_exist = true;
						asset_f = o;
						break;
					}
				}

				if (is_exist) {
					assets.remove(asset_f);
				}
			}

			result = true;
			return result;

		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			return false;
		}

	}

	public boolean updateItemByAssetId(String assetId,FMAsset asset){
		try {
			boolean result = false;
			if (assetId == null || assetId.trim().length() == 0) {
				return result;
			}

			if (assets != null) {
				// i is incremented before each check, so at the break it holds the matched index:
				// a match on the third item leaves i at 2.
				int i = -1;
				boolean is_exist = false;
				for (FMAsset o : assets) {
					i++;
					if (o.getId().equals(assetId)) {
						is_exist = true;
						break;
					}

				}

				if (is_exist) {
					assets.set(i, asset);
				}
			}

			result = true;
			return result;

		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			return false;
		}

	}
	
	public boolean updateItem(int position,FMAsset asset){
		boolean result = false;
		try {
			assets.set(position, asset);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error:", e);
			result = false;
		}

		return result;
	}

	@Override
	public int getCount() {

		return assets.size();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = assets.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// A recycled row carries its ViewHolder in the tag, so each view lookup happens once
			// per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item, null);
				holder = new ViewHolder();
				holder.isMark = (ImageView) convertView
						.findViewById(R.id.isMark);
				holder.sampleImg = (ImageView) convertView
						.findViewById(R.id.showpics);
				holder.title = (TextView) convertView.findViewById(R.id.Tittle);
				holder.contents = (TextView) convertView
						.findViewById(R.id.assetContent);
				holder.reamrk = (TextView) convertView
						.findViewById(R.id.assetRemark);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.CreatTime);
				holder.sourceType = (ImageView) convertView
						.findViewById(R.id.sourceType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position <= this.getCount()) {
				assetTemp = getData().get(position);
			}
			
			if (assetTemp != null) {
				if (assetTemp.getIsMark()) {
					holder.isMark.setVisibility(View.VISIBLE);
				} else {
					holder.isMark.setVisibility(View.GONE);
				}
				
				
				// The id is tagged onto the ImageView before the load starts, which lets the
				// callback tell whether the row now shows a different asset.
				holder.sampleImg.setTag(assetTemp.getId());
				if(assetTemp.getSampleImg() != null && assetTemp.getSampleImg().trim().length()>0){
					// Visibility is reset because a reused row may have been hidden by an earlier
					// bind or a failed load.
					holder.sampleImg.setVisibility(View.VISIBLE);
					
					// Final copies are captured because assetTemp is a field that later getView
					// calls overwrite before the image arrives.
					final ViewHolder holderCopy = holder;
					final String assetId = assetTemp.getId();
					asyncLoadSampleImage.loadSampleImage(context, assetTemp.getId(), assetTemp.getSampleImg(), new AsyncLoadSampleImage.ImageCallBack() {

						@Override
						public void imageLoad(Bitmap bitmap) {
							// A row recycled for another note meanwhile is left alone.
							if (!assetId.equals(holderCopy.sampleImg.getTag()))
								return;
							// A failed or empty load hides the thumbnail instead of leaving a
							// stale image.
							if (bitmap == null) {
								holderCopy.sampleImg.setVisibility(View.GONE);
							} else {
								holderCopy.sampleImg.setImageBitmap(bitmap);
							}
						}
					}, MainActivity.getInstance().getThreadPool(), MainActivity.getInstance().getMainThreadHandler());
					
				}else{
					holder.sampleImg.setVisibility(View.GONE);
				}
				
				holder.title.setText(assetTemp.getTitle());
				// The sample is HTML and is rendered as styled text.
				holder.contents.setText(Html.fromHtml(assetTemp.getSample()));

				holder.reamrk.setText(assetTemp.getRemark());

				holder.createTime.setText(TimeConvert
						.getDateFromTimeStamp(assetTemp.getAddTimeStamp()));
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "Error:", e);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, so rebinding a recycled row skips the lookups.
	 */
	public final class ViewHolder {
		public ImageView isMark;
		public ImageView sampleImg;
		public TextView title;
		public TextView contents;
		public TextView reamrk;
		public TextView createTime;
		public ImageView sourceType;
	}

}
