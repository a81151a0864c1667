/*
 * Derives resource identifiers from a resource name plus its Base64 content, and saves, reads back
 * as Base64, locates and deletes resource files under a per-type directory from Common.getResDir.
 * Every file operation builds its path through getResourcePath, so each stored file is named by
 * its identifier followed by the extension Common takes from the resource name. The save, read and
 * delete methods catch exceptions and report failure as false or an empty string, while
 * getResourcePath lets exceptions propagate.
 */
package com.dalnonia.simpleFunction;

import android.util.Base64;
import android.util.Log;

import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.io.File;
import java.io.FileInputStream;

public class ResourceHelper {
    public static String getResourceId(String resourcePath) {
        String resourceId = "";
        try {
            // Both the name and the Base64 content come from the same path, so the identifier
            // reflects the file's name and its bytes together.
            String fileName = Common.getFileNameFromUrl(resourcePath, true);
            String base64 = Common.getBase64(resourcePath);
            resourceId = ResourceHelper.getResourceId(fileName, base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    /**
     * Name and Base64 are concatenated before hashing, so a change to either one changes the input
     * given to Common.getMd5.
     */
    public static String getResourceId(String resourceName, String resourceBase64) {
        String resourceId = Common.getMd5(resourceName + resourceBase64);
        return resourceId;
    }

    public static boolean saveResource(String resourceBase64, PublicEnum.ResourceType rsType, String resourceId, String resourceName) {
        boolean ret = false;
        try {

            // Decodes with the same DEFAULT flag that getResourceBase64 uses when encoding.
            byte[] imgArr = Base64.decode(resourceBase64, Base64.DEFAULT);
            Common.saveFile(imgArr, ResourceHelper.getResourcePath(rsType, resourceId, resourceName));

            // Reached only when neither decoding nor Common.saveFile throws.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getResourceBase64(PublicEnum.ResourceType rsType, String resourceId, String resourceName) {
        String ret = "";
        try {

            String imgPath = getResourcePath(rsType, resourceId, resourceName);
            File imgFile = new File(imgPath);
            FileInputStream fIn = new FileInputStream(imgFile);
            // Reads the whole file in one read call, into a buffer sized from the file length.
            byte[] imgByteArr = new byte[(int) imgFile.length()];
            fIn.read(imgByteArr);
            fIn.close();
            // DEFAULT encoding breaks the output into lines.
            String base64 = Base64.encodeToString(imgByteArr, Base64.DEFAULT);
            ret = base64;
        } catch (Exception e) {
            Log.e("ResourceHlper.getResourceBase64", "getResourceBase64 eror", e);
        }
        return ret;
    }

    public static String getResourcePath(PublicEnum.ResourceType rsType, String resourceId, String resourceName)
    {
        // The directory and the save name are joined with no separator, so the directory string
        // must already end with one for the file to land inside it.
        String rootDir = Common.getResDir(rsType);
        String itemPath = rootDir + ResourceHelper.getResourceSaveName(resourceId, resourceName);
        return itemPath;
    }

    public static boolean deleteResource(PublicEnum.ResourceType rsType, String resourceId, String resourceName) {
        boolean ret = false;
        try {
            String itemPath = getResourcePath(rsType, resourceId, resourceName);
            File file = new File(itemPath);
            if (file.exists()) {
                file.delete();
            }
            // True once the path resolved without an exception, whether or not a file existed
            // there.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getResourceSaveName(String resourceId, String resourceName) {
        String saveName = "";
        // With no identifier the save name is empty, so getResourcePath then yields just the
        // type's directory.
        if (resourceId == null || resourceId.length() == 0) {
            return saveName;
        }
        String extName = Common.getFileExtName(resourceName);
        // The extension is appended exactly as Common returns it, with no separator added here.
        saveName = resourceId + extName;
        return saveName;
    }
}
