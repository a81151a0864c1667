/*
 * Manages each asset's cache directory: it reads or builds a small sample picture for the asset,
 * deletes caches by id, and converts note content between the stored fm_media tags and img tags
 * for display. getViewContent and getSaveContent form a round trip in which the img alt attribute
 * carries the stored resource name.
 */
package com.dalnonia.simpleFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalnonia.flashmemo.contract.IAssetService;
import com.dalnonia.flashmemo.model.FMMedia;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AssetHelper {
	/**
	 * Compared with the lowercased extension from Common.getFileExtName; any extension not listed
	 * is treated as an audio resource.
	 */
	private static String[] imageList = new String[]{".jpg",
			".jpeg", ".gif", ".bmp", ".png"};
	/**
	 * Bounds passed to Common.getImageThumbnail when building a sample from an image.
	 */
	private static final int SAMPLEIMG_WIDTH = 135;
    private static final int SAMPLEIMG_HEIGHT = 100;

	/**
	 * For assetId "a1" this gives the caches path plus "assets/a1/"; the trailing slash lets file
	 * names be appended directly.
	 */
	public static String getAssetDir(String assetId) {
		return Common.getCachesPath() + "assets/" + assetId + "/";
	}

	/**
	 * Returns null for a blank id or on any exception. If no cached sample exists, it tries to
	 * create one and decodes again; if creation wrote nothing, decodeFile returns null.
	 */
	public static Bitmap getSampleImage(Context context, String assetId, String sampleImg) {
        Bitmap image = null;
        if (assetId == null || assetId.trim().length() == 0) {
            return image;
        }
        try {
        	String sampleImagePath = getAssetDir(assetId) + "sampleimg/sample.jpg";
            File fileSampleImage = new File(sampleImagePath);
            if (fileSampleImage.exists()) {
                image = BitmapFactory.decodeFile(sampleImagePath);
            } else {
                createSampleImage(context, assetId, sampleImg);
                image = BitmapFactory.decodeFile(sampleImagePath);
            }          
        } catch (Exception ex) {
        	Log.e("AssetHelper.getSampleImage", "Error:", ex);
        }
        return image;
    }

	public static void createSampleImage(Context context, String assetId, String sampleImg) {
        if (assetId == null || assetId.length() == 0
            || sampleImg == null || sampleImg.length() == 0) return;
        
        String sampleImageDir = getAssetDir(assetId) + "sampleimg/";
        String sampleImagePath = sampleImageDir + "sample.jpg";

        try{
            File fileSampleImage = new File(sampleImagePath);
            if (!fileSampleImage.exists()) {
            	File fileDir = new File(sampleImageDir);
                if (!fileDir.exists()) {
                	fileDir.mkdirs();
                }
                // A non-image sample is looked up in the audio resource directory and
                // saveAudioImage writes its picture; an image is scaled into a thumbnail.
                String extenMane = Common.getFileExtName(sampleImg).toLowerCase();
                if (!Common.contains(imageList, extenMane)) {
                    String resourcePath = Common.getResDir(PublicEnum.ResourceType.AUDIO) + sampleImg;
                    Common.saveAudioImage(context, sampleImagePath, resourcePath);
                } else {
                	Bitmap bitmap = Common.getImageThumbnail(Common.getResDir(PublicEnum.ResourceType.IMAGE) + sampleImg, SAMPLEIMG_WIDTH, SAMPLEIMG_HEIGHT);
                	FileOutputStream out = new FileOutputStream(fileSampleImage);
                	// The bytes are PNG although the file is named sample.jpg; BitmapFactory
                	// detects the format from the content. PNG is lossless, so the quality
                	// argument has no effect.
                	bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                	out.flush();
                	out.close();
                }
            }
        } catch (Exception ex) {
        	Log.e("AssetHelper.createSampleImages", "Error:", ex);
        }
    }

	public static void deleteAssetCaches(List<String> assetIds) {
		// Each id is deleted on its own, so one failure is logged and the remaining ids are still
		// processed.
		if (assetIds == null || assetIds.size() == 0) return;
        for (String assetId:assetIds) {
        	try {
        		String assetPath = getAssetDir(assetId);
				Common.delFolder(assetPath);
			} catch (Exception ex) {
				Log.e("AssetHelper.deleteAssetCaches", "Error:", ex);
			}
        }
    }
	
	/** 内容显示修饰 */
    public static String getViewContent(IAssetService iAssetService, String assetId, String tmpContent) {
        // Replaces each fm_media tag that belongs to one of the asset's resources with an img tag
        // built from FMMedia, with the resource path and an alt holding the resource name. The
        // content comes back unchanged when there are no resources or tags; after an exception,
        // the replacements already made are kept.
        String result = tmpContent;
        try {
            List<FMResource> resouceList = iAssetService.getResourceListByAssetId(assetId);
            if (resouceList == null || resouceList.size() == 0) return result;
            List<String> objects = Common.getRegValues(result, "<fm_media", ">", true);
            if (objects == null || objects.size() == 0) return result;

            for (FMResource item : resouceList) {
                for (String one : objects) {
                    // The closing quote is part of the match, so resource id "1" does not match a
                    // tag with object_id="11".
                    int pos = one.indexOf("object_id=\"" + item.getId() + "\"");
                    if (pos < 0) continue;
                    // An image shows as itself; a recording's picture is drawn by the viewer. alt keeps
                    // the stored src for getSaveContent.
                    String path = ResourceHelper.getResourcePath(item.getResType(), item.getId(), item.getResName());
                    result = result.replace(one, new FMMedia(path, item.getId(), item.getResType()).toString()
                            .replace("<fm_media", "<img alt=\"" + item.getResName() + "\""));
                }
            }
        } catch (Exception ex) {
            Log.e("AssetHelper.getViewContent", "error:", ex);
        }
        return result;
    }
    
    public static String getSaveContent(String tmpContent) {
    	String result = tmpContent;
		try {
			// Each <img> that getViewContent made goes back to the stored fm_media tag, whose src
			// is the name in alt, or else the file name alone.
			for (String one : Common.getRegValues(tmpContent, "<img", ">", true)) {
				// Every img tag in the content is converted, including ones not made by
				// getViewContent; the tag is renamed to fm_media and parsed.
				FMMedia media = new FMMedia(one.replaceFirst("<img", "<fm_media"));
				String name = Common.getRegValue(one, "alt=\"", "\"", false);
				// An alt of "a.jpg" becomes the src; with no alt, src is cut down to its file
				// name.
				media.setSrc(name.length() > 0 ? name : Common.getFileNameFromUrl(media.getSrc(), true));
				result = result.replace(one, media.toString());
			}
		} catch (Exception ex) {
			Log.e("AssetHelper.getSaveContent", "error:", ex);
		}
		return result;
	}
}
