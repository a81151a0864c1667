/*
 * Static helpers for a note app. They cover account labels, network checks, size and date text,
 * Base64 encoding, storage paths under a "flashmemo" folder on external storage, bitmap thumbnails
 * and resizing, rendering an audio placeholder image, text cleanup, XML lookups, parsing fm_media
 * tags into resource models, file copy and delete, regex extraction and dp/px conversion. The
 * class holds no state besides the log TAG, so calls need no order. Several paths chain together:
 * getAudioImageBitmap uses getResDir, getFileNameFromUrl, saveAudioImage and formatBytes; the
 * anylyseResource methods go through getMediaTagList to getRegValues; getSample chains filterHtml,
 * moveSpace and getStrSub. Many methods catch every exception, log it, and return null, "" or
 * their input unchanged instead of throwing.
 */
package com.dalnonia.simpleFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnonia.flashmemo.R;
import com.dalnonia.flashmemo.function.FMException;
import com.dalnonia.flashmemo.function.UserInfoPref;
import com.dalnonia.flashmemo.model.FMMedia;
import com.dalnonia.flashmemo.model.FMResource;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class Common {

	/**
	 * Log tag used by isConnected and the resource-parsing methods; other methods log under their
	 * own literal tags.
	 */
	private static String TAG="Common";
	/**
	 * get account description: nick name for account types 2001/2002, otherwise e-mail
	 * @param info
	 * @return
	 */
	public static String getAccountDesc(UserInfoPref info){
		// Stays "" when info or its account type is null, so callers always get a non-null string.
		String accountInfo="";
		if(info!=null&&info.getAccountType()!=null){
			String accountType=info.getAccountType();
			// Account types "2001" and "2002" both show the nick name; any other type, including
			// an empty string, falls through to the e-mail.
			if("2001".equals(accountType)){
				accountInfo=info.getNickName();
			}else if("2002".equals(accountType)){
				accountInfo=info.getNickName();
			}else{
				accountInfo=info.getEmail();
			}
		}
		return accountInfo;
	}
	/**
	 * Judge the network is connect
	 * @param mContext
	 * @return
	 */
	public static boolean isConnected(Context mContext){
		// Assumes mContext is non-null; the manager is looked up on every call, not cached.
		ConnectivityManager cm =	(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isconnected=false;
		NetworkInfo network=cm.getActiveNetworkInfo();
		// Only an active network that is connected counts.
		if (network != null && network.isConnected()) {
			isconnected=true;
			Log.e(TAG, "network true");
		}else{
			Log.e(TAG, "network false");
		}
		return isconnected;
	}
    /**
     * ファイルサイズをフォーマットする
     * 
     */
	public static String formatBytes(Long bytesLong){
		// The unit is picked by the digit count of the decimal string. Under 4 digits gives B, and
		// 16 or more gives "0". Units are decimal: 1,500,000 (7 digits) is shown as "1.5MB".
		int length=bytesLong.toString().length();
		// For example, 2,048 has 4 digits and yields "2.048KB", and 999 has 3 digits and yields
		// "999B"; the double result is printed unrounded.
		String lengthStr="0";
		if(length<4){
			lengthStr=bytesLong+"B";
		}else if(length<7){
			double lengthK=bytesLong/(double)1000;
			lengthStr=lengthK+"KB";			
		}else if(length<10){
			double lengthM=bytesLong/(double)1000000;
			lengthStr=lengthM+"MB";
		}else if(length<13){
			double lengthG=bytesLong/(double)1000000000;
			lengthStr=lengthG+"GB";
		}else if(length<16){
			double lengthT=bytesLong/(double)1000000000000L;
			lengthStr=lengthT+"TB";
		}else{
			lengthStr="0";
		}
		return lengthStr;
	}    
	/**
	 * 時間を書式化する
	 * @param date
	 * @return
	 */
	public static String formatTime(Date date) {
		
			// A null date gives an empty string rather than throwing.
			String time = "";
			if (date == null) {
				return time;
			}
			// A new formatter is built per call, using the default locale and time zone, so the
			// day shown depends on the device setting.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			time = format.format(date);
			return time;
	}
    /**
     * convert Bitmap to Base64
     * @param bitmap
     * @return
     */
	public static String bitmapToBase64(Bitmap bitmap) {
	    // Stays null when bitmap is null or compression fails, so callers must handle a null
	    // result.
	    String result = null;
	    ByteArrayOutputStream baos = null;
	    try {
	        if (bitmap != null) {
	            baos = new ByteArrayOutputStream();
	            // JPEG at quality 100 drops any alpha channel, so transparent pixels do not
	            // survive the round trip.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

	            baos.flush();
	            baos.close();

	            byte[] bitmapBytes = baos.toByteArray();
	            // DEFAULT flags produce line-wrapped Base64, so the string may contain newlines.
	            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (baos != null) {
	                baos.flush();
	                baos.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return result;
	}
	
	/**
	 * Reads the whole file into memory through loadFile and returns its Base64 text; IOExceptions,
	 * including a short read, reach the caller.
	 */
	public static String encodeFileToBase64Binary(final String fileName) throws IOException {
		final File file = new File(fileName);
		final byte[] encoded = Base64.encode(loadFile(file), Base64.DEFAULT);
		final String encodedString = new String(encoded);
		return encodedString;
	}
	private static byte[] loadFile(final File file) throws IOException {
		final InputStream is = new FileInputStream(file);

		final long length = file.length();
		// The long length is cast to int, so the buffer is sized from the file size as it is at
		// this moment.
		final byte[] bytes = new byte[(int)length];

		int offset = 0;
		int numRead;
		// Loops because a single read may return fewer bytes than asked; it stops once the buffer
		// is full or the stream reports end of file (-1).
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// A file that shrank while being read leaves offset short and is reported as an
		// IOException instead of returning partly zeroed bytes.
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		is.close();
		return bytes;
	}
	
	/**
	 * get FlashMemo location
	 * @return
	 */
	public static String getBasePath(){
		// Each path helper builds on this root and ends with a slash, so file names can be
		// appended directly.
		return Environment.getExternalStorageDirectory() +"/flashmemo/";
	}
	/**
	 * get CachesPath,Caches file is not usr file
	 * @return
	 */
	public static String getCachesPath(){
		// Unlike getCachesImagePath, this does not create the folder.
		return getBasePath()+"caches/";
	}
	/**
	 * get CachesImagePath
	 * @return
	 */
	public static String getCachesImagePath(){
		// The folder is created on demand; a failure to create it is only logged, and the path is
		// still returned.
		String cachesImagePath=getBasePath()+"caches/images/";
		try{
			File cachesImagePathFile=new File(cachesImagePath);
			if(!cachesImagePathFile.exists()){
				cachesImagePathFile.mkdirs();
			}
		}catch(Exception ex){
			Log.e("getCachesImagePath", "error:",ex);
		}
		return cachesImagePath;
	}
	
	/**
	 * get resources location
	 * @param resourceType
	 * @return
	 */
	public static String getResDir(PublicEnum.ResourceType resourceType){
		String path="";
		// When external storage is not mounted, or the type is neither IMAGE nor AUDIO, path stays
		// "" and that empty string is returned.
		boolean isMounted=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(isMounted){
			if(resourceType.equals(PublicEnum.ResourceType.IMAGE)){
				path=getBasePath()+"images/";
			}else if(resourceType.equals(PublicEnum.ResourceType.AUDIO)){
				path=getBasePath()+"audios/";
			}
		}
		File curPath=new File(path);
		// Creates the resource folder on first use, so callers can write into the returned path
		// right away.
		if(curPath!=null&&!curPath.exists()){
			curPath.mkdirs();
		}
		return path;
	}
	
	/**
	 * get default note name
	 * @param shortcutOperationType
	 * @return
	 */
	public static String getDefaultName(PublicEnum.ShortcutOperationType shortcutOperationType){
		// Builds "label_date", where the label is picked per shortcut type; a type with no label
		// gives just the date with no underscore.
		StringBuffer sb=new StringBuffer();
		switch(shortcutOperationType){
			case CAMERA:{sb.append("拍照");break;}
			case GALLERY:{sb.append("图片");break;}
			case AUDIO:{sb.append("录音");break;}
			case MIXED:{sb.append("闪记");break;}
			default:{break;}
		}
		// The separator is added only when a label was appended.
		if(!("").equals(sb.toString())){
			sb.append("_");
		}
		// The date text comes from TimeConvert at call time, so two names built in the same
		// instant can match.
		String currentDate=TimeConvert.getDateFromTimeStamp(TimeConvert.getCurrentStamp());
		sb.append(currentDate);
		return sb.toString();
	}
	/**
	 * get method name from field 
	 * @param fieldName
	 * @return
	 */
	public static String getterMethodName(String fieldName){	
		StringBuffer sb=new StringBuffer();
		sb.append("get");
		// Subtracting 32 upper-cases a lowercase ASCII first letter, so "name" gives "getName";
		// fieldName must be non-empty or charAt throws.
		sb.append((char)(fieldName.charAt(0)-32));
		sb.append(fieldName.substring(1));		
		return sb.toString();
	}
	/**
	 * Mirrors getterMethodName with a "set" prefix, for example "name" gives "setName", under the
	 * same first-letter precondition.
	 */
	public static String setterMethodName(String fieldName){
		StringBuffer sb=new StringBuffer();
		sb.append("set");
		sb.append((char)(fieldName.charAt(0)-32));
		sb.append(fieldName.substring(1));		
		return sb.toString();
	}
    /**
     * create image thumbnail by image path
     * @param imagePath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {  
        Bitmap bitmap = null;  
        try {  
            BitmapFactory.Options options = new BitmapFactory.Options();  
            // The first decode reads only the dimensions into options and returns no pixels, so
            // the full image is never loaded just to measure it.
            options.inJustDecodeBounds = true;  
            bitmap = BitmapFactory.decodeFile(imagePath, options);  
            options.inJustDecodeBounds = false;  
            int h = options.outHeight;  
            int w = options.outWidth;  
            // Integer ratios of source to target per axis; the smaller one is used so the decoded
            // image stays at least as large as the target on both axes. Example: 4000x3000 into
            // 400x200 gives 10 and 15, so the sample size is 10.
            int beWidth = w / width;  
            int beHeight = h / height;  
            int be = 1;  
            if (beWidth < beHeight) {  
                be = beWidth;  
            } else {  
                be = beHeight;  
            }  
            // A source smaller than the target makes a ratio 0, so the sample size falls back to 1
            // (no downsampling).
            if (be <= 0) {  
                be = 1;  
            }  
            options.inSampleSize = be;  
            bitmap = BitmapFactory.decodeFile(imagePath, options);  
            // Crops and scales to exactly width x height and recycles the decoded bitmap, so only
            // the returned thumbnail stays live.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
        } catch (Exception ex) {  
            Log.e("Common.getImageThumbnail","Error:",ex);
            // Any failure, such as a missing file or a zero width or height dividing by zero,
            // yields null.
            bitmap = null;  
        }  
        return bitmap;  
    }  
    /**
     * create use system api   ThumbnailUtils.extractThumbnail
     * @param imagePath
     * @param width
     * @return
     */
	public static Bitmap getImageThumbnail(String imagePath, int width) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// Images no wider than the target are decoded at full size and keep their own height.
			if (options.outWidth <= width) {
				return BitmapFactory.decodeFile(imagePath);
			}
			int toWidth = width;
			// Keeps the aspect ratio. Example: 1000x800 to width 300 gives toHeight 800*300/1000 =
			// 240.
			final int toHeight = options.outHeight * toWidth / options.outWidth;
			// Ceiling division, so the image is decoded at or below the target width. In the
			// 1000x800 example, 1000/300 = 3 plus 1 for the remainder gives 4, so about 250 pixels
			// wide before scaling to 300.
			final int be = options.outWidth / width + (options.outWidth % width > 0 ? 1 : 0);
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			Bitmap bitmapSource = BitmapFactory.decodeFile(imagePath, options);
			Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSource, toWidth,
					toHeight, true);
			// The intermediate decode is freed once the scaled copy exists; only the returned
			// bitmap is kept.
			bitmapSource.recycle();
			return bitmap;
		} catch (Exception ex) {
			Log.e("Common.getImageThumbnail","Error:",ex);
		}
		return null;
	}
    /**
     * resize the image and update
     * @param imagePath
     * @param width
     */
	public static void setImageSize(String imagePath, int width) {
		// Shrinks an image file in place to the given width and keeps its aspect ratio; files
		// already no wider than width are left untouched.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			Bitmap bitmap = null;
			if (options.outWidth > width) {
				int toWidth = width;
				int toHeight = options.outHeight * toWidth / options.outWidth;
				// Same ceiling sample size as getImageThumbnail, so the decode is no wider than
				// the target before extractThumbnail sizes it exactly.
				final int be = options.outWidth / width + (options.outWidth % width > 0 ? 1: 0);
				options.inSampleSize = be;
				options.inJustDecodeBounds = false;
				bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options),toWidth, toHeight,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// Overwrites the original path with PNG data whatever the original format was; the
				// file name and extension are not changed.
				FileOutputStream out = new FileOutputStream(imagePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}
		} catch (Exception ex) {
			// Errors are only logged, so a failed resize leaves no sign to the caller beyond the
			// file possibly being unchanged.
			Log.e("Common.setImageSize","Error:",ex);
		}
	}
   /**
    * Get the audio waveform map
    * @param context
    * @param audioPath
    * @return
    */
	public static Bitmap getAudioImageBitmap(Context context,String audioPath){
		Bitmap bitmap=null;
		try{
			// The placeholder is cached in the image folder under the audio file's base name plus
			// ".jpg", for example "rec.amr" maps to "rec.jpg".
			String imagePath=getResDir(PublicEnum.ResourceType.IMAGE)+getFileNameFromUrl(audioPath, false)+".jpg";
			File imageFile=new File(imagePath);
			if(imageFile.exists()){
				bitmap=BitmapFactory.decodeFile(imagePath);
			}else{
				// On first use the image is rendered to disk and then read back, so later calls
				// take the cheaper exists branch.
				saveAudioImage(context, imagePath, audioPath);
				bitmap=BitmapFactory.decodeFile(imagePath);
			}
		}catch(Exception ex){
			Log.e("AssetHelper.getAudioImageBitmap","error:",ex);
		}
		// Null if rendering or decoding failed; the exception is only logged.
		return bitmap;
	}
	
	/**
	 * Renders the recorder layout into a bitmap showing the audio size and last-modified date,
	 * then saves it as a JPEG at savePath.
	 */
	public static void saveAudioImage(Context context,String savePath,String resPath){
		try{
			File audioFile=new File(resPath);
			LinearLayout sampleImage = (LinearLayout)LinearLayout.inflate(context, R.layout.recorder_layout,null);
			TextView audiosize	=(TextView)sampleImage.findViewById(R.id.record_size);
			TextView date		=(TextView)sampleImage.findViewById(R.id.record_date);
			if (audioFile!=null){
				// formatBytes gives decimal units, and a missing audio file reports length 0,
				// which shows "0B".
				audiosize.setText(formatBytes(audioFile.length()));
				date.setText(TimeConvert.getDateFromTimeStamp(audioFile.lastModified()));
			}
			sampleImage.setDrawingCacheEnabled(true);
			// Measuring with UNSPECIFIED lets the layout take its natural size, and the layout
			// pass fixes its bounds. Without these steps the detached view has no size to draw
			// into the drawing cache.
			sampleImage.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED));
			sampleImage.layout(0, 0, sampleImage.getMeasuredWidth(), sampleImage.getMeasuredHeight());
			sampleImage.buildDrawingCache();
			Bitmap pic=sampleImage.getDrawingCache();
			// A null drawing cache writes nothing, so no file is created and the caller's decode
			// returns null.
			if(null!=pic){
				BufferedOutputStream bos		=new BufferedOutputStream(new FileOutputStream(savePath));
				pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			}
		}catch(Exception ex){
			Log.e("AssetHelper.saveAudioSampleImage","error:",ex);
		}
	}
	
	/**
	 * getDevice_id
	 * @return
	 */
	public static String getDeviceId(){	
	    // The hardware serial is passed through Encrypt.uuidPlus, so the same device yields the
	    // same id on each call.
	    String mySerialNumber=android.os.Build.SERIAL;	
		return Encrypt.uuidPlus(mySerialNumber);		
	}
     
	
	/**
	 * get header key
	 * @return
	 */
	public static String getKeyId() {
		String uuid = "";
		// Random UUID with its dashes removed, giving 32 hex characters that are new on each call.
		UUID uid = UUID.randomUUID();
		uuid = uid.toString();
		uuid = uuid.replaceAll("-", "");
		return uuid;
	}
	
	/**
	 * test for contains
	 * @param array
	 * @param v
	 * @return
	 */
	public static <T> boolean contains(T[] array, T v) {
        // Matches by identity or equals, so a null v matches a null element; array itself must be
        // non-null.
        for (T e : array)
            if (e == v || v != null && v.equals(e))
                return true;

        return false;
    }
	
	/**
	 * Keeps a semicolon-separated list of unique entries. For example, ("a;b","c") gives "a;b;c",
	 * ("a;b","b") returns "a;b" unchanged, and (null,"x") gives "x".
	 */
	public static String addFieldToFields(String oldfields,String field){
		String result = oldfields;
		// A null or blank field returns oldfields as-is, null included.
		if(field!=null && ! field.trim().equalsIgnoreCase("")){
			if(oldfields==null || oldfields.trim().equalsIgnoreCase("") ){
				result = field;
			}else{
				String[] list = oldfields.split(";");
				if(list !=null && list.length >0){					
					// The comparison is exact and untrimmed, so " b" is not treated as a duplicate
					// of "b".
					if(! Common.contains(list, field)){
						result = oldfields +";" + field;
					}
				}
			}		
		}
		
		return result;
	}
	
	public static String getChildElementText(Element element,String childTagName){
		String result=null;
		try
		{
			// getElementsByTagName searches all descendants, not only direct children, and the
			// first match in document order is used.
			Element elementChild = (Element)element.getElementsByTagName(childTagName).item(0);
			// A missing child makes item(0) null, and the resulting exception is swallowed, so the
			// method returns null.
			result = elementChild.getTextContent();
		}
		catch(Exception e){
		}
		return result;
	}
	
	public static  String getChildElementAttributeValue(Element element,String childTagName, String attributeName){
		String result=null;
		try
		{
			Element elementChild = (Element)element.getElementsByTagName(childTagName).item(0);
			// A present child without the attribute gives "" from getAttribute, while a missing
			// child gives null.
			result = elementChild.getAttribute(attributeName);
		}
		catch(Exception e){
		}
		return result;
	}
	

	public static Element getElementFromString(String xmlString){
		Element result=null;
		try
		{
			 DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
			 // Parses the string as namespace-aware XML and returns its root element, or null on
			 // any parse failure.
			 documentBuilderFactory.setNamespaceAware(true);
			 try{
				 // External entity loading is turned off where the parser allows it; a parser that
				 // rejects these features still parses with its defaults.
				 documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 }catch(Exception ex){
				 // parser does not support these features
			 }
			 DocumentBuilder documentBuilder=documentBuilderFactory.newDocumentBuilder();
			 Document document=documentBuilder.parse(new InputSource(new StringReader(xmlString)));
			 result = document.getDocumentElement();
		}
		catch(Exception e){
		}
		return result;
	}
	
	public static String filterHtml(String keyword) {
		
		String newString = keyword;
		if (keyword != null) {
			// &nbsp; is removed, not turned into a space. Other entities stay. Tags are stripped
			// up to their first ">".
			newString = keyword.replaceAll("&nbsp;", "");
			newString = newString.replaceAll("<[^>]*?>", "");
			newString = newString.trim();
		}
		return newString;
	}
	
	/**
	 * Collapses every whitespace run, newlines and tabs included, into one space. For example, "a
	 * \n\t b" gives "a b". A null keyword is returned as null.
	 */
	public static String moveSpace(String keyword){
		String result = keyword;
		try
		{
			result = keyword.replaceAll("\\s+", " ");			
		}
		catch(Exception ex){				
		}				
		return result;
	}
	
	/**
	 * Cuts src to about len display units. The check runs after appending, so the result can go
	 * one unit over. Example: "a中b" with len 3 counts a=1, then 中 brings it to 3, and the result
	 * is "a中".
	 */
	public static String getStrSub(String src,int len){
		char[] cc=src.toCharArray();
		int se=0;
		String s="";
		for(int i=0;i<cc.length;i++){
			// characters above Latin-1 count as two
			if(cc[i]>'\u00ff'){
				se+=2;
			}else{
				se+=1;				
			}
			s=s+cc[i];
			// With len 0 or less the first character is still kept, because the check runs only
			// after the append.
			if( se >= len)
				break;
		}
		return  s;		
	}
	/**
	 * Builds a plain-text preview: tags stripped, whitespace collapsed and cut to about 300 units;
	 * a null content ends up as "" through the catch.
	 */
	public static String getSample(String content){
		String sample="";
		try
		{
			sample =Common.filterHtml(content);
			sample = Common.moveSpace(sample);
			sample = getStrSub(sample, 300);
		}
		catch(Exception e){
			
			e.printStackTrace();
			sample="";
		}
		return sample;
	}
	
	public static String getStringFromStream(InputStream inputStream)
	{
		// Decodes with the platform default charset and reads line by line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = null;
		
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing "\n", and original "\r\n" endings
				// become "\n".
				result += line + "\n";
			}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Common.getStringFromStream", "getStringFromStream error", e);
			} finally {
			try {
				// Closes the caller's stream after reading, so it cannot be reused afterwards.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Common.getStringFromStream", "getStringFromStream error", e);
			}
		}
		return result;
	}
	
	/**
	 * get file name
	 * @param filePath
	 * @param ext
	 * @return
	 */
	public static String getFileNameFromUrl(String filePath,boolean ext){
		String result = "";
		try
		{
			// Picks the position just after the last "\\" or "/" separator, whichever comes later,
			// so both Windows and URL style paths work. Example: "C:\\dir\\rec.amr" and
			// "/sdcard/x/rec.amr" both give "rec.amr".
			int start = filePath.lastIndexOf("\\");
			start = start+1;			
			int start2 = filePath.lastIndexOf("//");			
			start2 = start2+1;
			if(start2>=start){
				start = start2;
			}		
			
			
			int start3= filePath.lastIndexOf("/");	
			start3=start3+1;
			if(start3>=start){
				start = start3;
			}					
			result = filePath.substring(	start ,filePath.length());		
			
			if(! ext){
				int end = result.lastIndexOf(".");
				// The check needs the dot to be after the first character, so a name like
				// ".nomedia" keeps its full text when ext is false.
				if( end >0){
					result = result.substring(0, result.lastIndexOf("."));
				}			
	
			}
			result = result.trim();

			
		}
		catch(Exception ex){
			// A null filePath is caught here and "" is returned.
			ex.printStackTrace();
			
		}		
		return result;
	}

	/**
	 * get file's extName
	 * @param fileFullName
	 * @return
	 */
	public static String getFileExtName(String fileFullName){
		String result = "";
		try
		{			
			if (fileFullName.lastIndexOf(".")==-1){
				result = "";
			}else{
				// The extension keeps its leading dot and only the last dot counts, so "a.tar.gz"
				// gives ".gz" and a name without a dot gives "".
				result = fileFullName.substring(fileFullName.lastIndexOf("."),fileFullName.length());		
				result = result.trim();
			}		
		}
		catch(Exception ex){
			ex.printStackTrace();
			
		}		
		return result;
	}
	
	
	/**
	 * get file located directory
	 * @param url
	 * @return
	 */
	public static String getFileDirFromUrl(String url){
		String result = "";	
		try
		{
			// Uses the same separator search as getFileNameFromUrl, so the two split a path at the
			// same point.
			int start = url.lastIndexOf("\\");
			start = start+1;
			
			int start2 = url.lastIndexOf("//");
			start2 = start2+1;
			if(start2>=start){
				start = start2;
			}		
			
			
			int start3= url.lastIndexOf("/");	
			start3=start3+1;
			if(start3>=start){
				start = start3;
			}					
			// Keeps everything up to and including the last separator. For example, "/a/b/c.txt"
			// gives "/a/b/", and a bare "c.txt" gives "".
			result = url.substring(0,start);			
				
		}
		catch(Exception ex){
			ex.printStackTrace();			
		}		
		return result;
	}
	/**
	 * get MD5 of string
	 * @param str
	 * @return
	 */
	public static String getMd5(String str){
		String result=null;
		try{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Hashes the bytes of str in the platform default charset, so non-ASCII text hashes
			// differently across charsets.
			messageDigest.update(str.getBytes());
			byte[] bytes = messageDigest.digest();			
			// Hex digits, as getMd5ByFile gives them.
			result = new BigInteger(1, bytes).toString(16);
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
		return result;
	}
	
	/**
	 * get MD5 of file as hex string
	 * @param f
	 * @return
	 * @throws FileNotFoundException
	 */
	public static String getMd5ByFile(File f) throws FileNotFoundException {
		String value = null;
		FileInputStream in =  new FileInputStream(f);		 
		try {
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, f.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if(null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * save byte to local file
	 * @param filebyte
	 * @param filePath
	 */
	public static void saveFile(byte[] filebyte,String filePath){		
		try {
			// The parent folder is created first so that the FileOutputStream can open a new file
			// in a new folder.
			String dir=getFileDirFromUrl(filePath);			
			File dirFile = new File(dir);
			if (!dirFile.exists()){
				dirFile.mkdirs();
			}	
			String encoding="ISO-8859-1";
			// ISO-8859-1 maps each byte to one char and back, so this round trip writes the bytes
			// unchanged.
			String fileaString = new String(filebyte,encoding);
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);			
			fileOutputStream.write(fileaString.getBytes(encoding));
			fileOutputStream.flush();
			// Errors are only printed, so callers get no signal that the write failed.
			fileOutputStream.close();			
			
			
		} catch (Exception e) {
			e.printStackTrace();				
		}
	}
	
	/**
	 * get byte from local file
	 * @param filePath
	 * @return
	 */
	public static byte[] getBytesFromFile(String filePath){
		// Reads the file one byte at a time into memory; returns null if it cannot be opened or
		// read.
		byte[] result=null;
		try {
			File inFile = new File(filePath);  
			FileInputStream fileInputStream = new FileInputStream(inFile);  
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
			int i = 0;  
            while((i = fileInputStream.read()) != -1) {  
            	byteArrayOutputStream.write(i);  
            }  
            fileInputStream.close();  
            result = byteArrayOutputStream.toByteArray();  
            byteArrayOutputStream.close();  

			

		} catch (Exception e) {
			e.printStackTrace();				
		}
		
		return result;
	}
	
	/**
	 * get Bytes from InputStream
	 * @param inputStream
	 * @return
	 */
	public static byte[] getBytesFromInputStream(InputStream inputStream){
		// Reads until end of stream but leaves the stream open, so the caller must close it; null
		// on a read error.
		byte[] result = null;
		try {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			int b = inputStream.read();  
			while(b != -1) {  
				baos.write(b);  
			    b = inputStream.read();  
			}  
			result= baos.toByteArray();  

		
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return result;
	}
	/**
	 * get Base64 of file content
	 * @param path
	 * @return
	 */
	public static String getBase64(String path){
		String result = "";
		try{
			File file =new File(path);
			FileInputStream inputFile=new FileInputStream(file);   
			// A single read is assumed to fill the buffer, and only the i bytes actually read are
			// encoded.
			byte[] buffer = new byte[(int)file.length()];   
			int i = inputFile.read(buffer);   
			inputFile.close();  


			result = Base64.encodeToString(buffer, 0, i, Base64.DEFAULT);
		}
		catch(Exception ex){
			ex.printStackTrace();
			
		}
		// Stays "" when the file is missing or unreadable.
		return result;
	}
	public static String assetContentConvert(String assetContent){
		String content = assetContent;
		try
		{
			// Every "fm_media" occurrence becomes "img", turning custom media tags into standard
			// image tags, for example "<fm_media src=x>" becomes "<img src=x>". A null input is
			// returned as null.
			if(assetContent.contains("fm_media"))
			{
				content = assetContent.replace("fm_media", "img");				
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("COMMON", "ERROR",e);
		}	
		return content;
				
	}
	
	
	/**
	 * Each match runs from "<fm_media" to the first following ">", with both ends kept, in the
	 * order they appear in content.
	 */
	private static List<String> getMediaTagList(String content){
		return getRegValues(content, "<fm_media", ">", true);
	}
	
	
	
	
	
	/**
	 * Builds one Base64 FMResource per parseable fm_media tag, in tag order. allResources must be
	 * non-null whenever content is non-empty, since the second loop walks it.
	 */
	public static ArrayList<FMResource> anylyseResource(String content,ArrayList<FMResource> allResources){
		HashMap<String , FMResource>  resourceHashMap= new HashMap<String , FMResource>();
		HashMap<String,String> fmMediaHashMap = new HashMap<String , String>();
		
		ArrayList<FMResource> resources = new ArrayList<FMResource>();
		
		if(content!=null && !"".equalsIgnoreCase(content)){
			FMMedia fmMedia = null;
			List<String> astrList = getMediaTagList(content); 
			for(String astr:astrList){
				try {
					// Tags that FMMedia rejects are logged and skipped, so the result can have
					// fewer entries than there are tags.
					fmMedia = new FMMedia(astr);
				} catch (FMException e) {
					e.printStackTrace();
					Log.e(TAG, "Error:",e );
					continue;
				}
				String resName = fmMedia.getSrc();
				
				FMResource fmResource = new FMResource();					
				fmResource.setResType(fmMedia.getType());
				fmResource.setResName(resName);							
				fmResource.setEncodetype("Base64");	
				String id = fmMedia.getObjectId();
				//姑且以mediaId作为resource的id
				fmResource.setId(id);
				
				// Both maps are keyed by media object id, so a repeated id keeps the last tag in
				// the maps while the list keeps every occurrence.
				resourceHashMap.put(fmResource.getId(), fmResource);		
				fmMediaHashMap.put(fmMedia.getObjectId(), astr);
				resources.add(fmResource);		
			}	
			
			/////check beused			
			for(FMResource fmResource: allResources){
				if(!resourceHashMap.containsKey(fmResource.getId())){
					String astr = fmMediaHashMap.get(fmResource.getId());	
					if(astr!=null){
						content.replace(astr, "\n");
					}
				}
			}
			
		}
		return resources;
	}
	
	/**
	 * Same tag-to-resource mapping as the two-argument overload, without the id maps or the
	 * allResources pass; empty or null content gives an empty list.
	 */
	public static ArrayList<FMResource> anylyseResource(String content){
		ArrayList<FMResource> resources = new ArrayList<FMResource>();
		
		if(content!=null && !"".equalsIgnoreCase(content)){
			FMMedia fmMedia = null;
			List<String> astrList = getMediaTagList(content); 
			for(String astr:astrList){
				try {
					fmMedia = new FMMedia(astr);
				} catch (FMException e) {
					Log.e(TAG, "Error:",e );
					continue;
				}
				String resName = fmMedia.getSrc();
				
				FMResource fmResource = new FMResource();					
				fmResource.setResType(fmMedia.getType());
				fmResource.setResName(resName);							
				fmResource.setEncodetype("Base64");						
				fmResource.setId(fmMedia.getObjectId());
				resources.add(fmResource);		
			}	
					
		}
		return resources;
	}
	
	/**
	 * Maps each parseable media tag by its src. A repeated src keeps the last tag, and empty or
	 * null content gives an empty map.
	 */
	public static HashMap<String,FMMedia> anylyseResourceToMedia(String content){
		HashMap<String , FMMedia>  mediaHashMap= new HashMap<String , FMMedia>();
		
		if(content!=null && !"".equalsIgnoreCase(content)){
			FMMedia fmMedia = null;
			List<String> astrList = getMediaTagList(content); 
			for(String astr:astrList){
				try {
					fmMedia = new FMMedia(astr);
				} catch (FMException e) {
					e.printStackTrace();
					Log.e(TAG, "Error:",e );
					continue;
				}
				String resName = fmMedia.getSrc();
				mediaHashMap.put(resName, fmMedia);
			}				
		}
		return mediaHashMap;
	}

	
	/**
	 * Overwrites destFile with a copy of srcFile in 1 KB chunks. It returns true only if every
	 * step finished; on failure, destFile may be left partly written.
	 */
	public static  boolean copyFile(File srcFile,File destFile){
		boolean result = false;
		try{
			OutputStream bos = new FileOutputStream(destFile);
			FileInputStream fis=new FileInputStream(srcFile);
			byte[] buffer=new byte[1024];
			int i;
			while((i=fis.read(buffer))>0)
			{
			    bos.write(buffer,0,i);
			}
			fis.close();
			bos.flush();
			bos.close();		
			result =true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Empties the folder through delFilesByDir and then removes the folder itself. The folder can
	 * only be deleted once it is empty, which is why the order matters.
	 */
	public static void delFolder(String folderPath) {
		   try {
		      delFilesByDir(folderPath); //删除完里面所有内容
		      File myFilePath = new File(folderPath);
		      myFilePath.delete(); //删除空文件夹
		     } catch (Exception e) {
		       e.printStackTrace();
		     }
		}
	/**
	 * Deletes the contents of dir, recursing into subfolders, but keeps dir itself. It returns
	 * true only if at least one subfolder was seen; a missing path or a folder holding only files
	 * gives false.
	 */
	public static boolean delFilesByDir(String dir){
		  boolean flag = false;
		        //File对象
	        File file = new File(dir);
		        //判断是否存在
		        if(!file.exists()){
		            return flag;
		        }else{
		            if (file.isDirectory()) {
		                // 定义目录下的文件列表
		                String[] tempList = file.list();  
		                File temp = null;
		               for (int i = 0; i < tempList.length; i++) {
		                   if (dir.endsWith(File.separator)) {
		                        temp = new File(dir + tempList[i]);
		                    } else {
		                        temp = new File(dir + File.separator + tempList[i]);
		                    }
		                   if (temp.isFile()) {
		                       temp.delete();
		                    }
		                   if (temp.isDirectory()) {
		                       // Nested folders are emptied first and then removed; the delFolder
		                       // call empties them again before deleting.
		                       delFilesByDir(dir +"/"+ tempList[i]);//先删除文件夹里面的文件   
		                        delFolder(dir +"/"+ tempList[i]);//再删除空文件夹
		                        flag = true;  
		                    }
		                }  
		            }
		        }
		        return flag;
	}
	/**
	 * Get specific strings match the regular
	 * @param input
	 * @param start
	 * @param end
	 * @param isContansStartEnd If true, start and end will be reserved
	 * @return
	 */
	public static String getRegValue(String input, String start, String end, boolean isContansStartEnd){
		// start and end are regex fragments, not literal text, so characters such as "." or "(" in
		// them take their regex meaning.
		String result = "";
		try{
			Pattern pattern;
			if(isContansStartEnd){
				// The lazy match returns the shortest span. For example, start "<a" and end ">" on
				// "x<a b>y<a c>" give "<a b>", or " b" when the delimiters are excluded.
				pattern = Pattern.compile(start+"[\\s\\S]*?"+end);  
			}else {
				// Lookbehind and lookahead leave the delimiters out of the match; Java requires
				// the start fragment to have a bounded length here, otherwise compilation fails
				// and "" is returned.
				pattern = Pattern.compile("(?<=("+start+"))[.\\s\\S]*?(?=("+end+"))");  
			}
			
		    Matcher matcher = pattern.matcher(input);  
		    // Only the first match is returned; no match gives "".
		    if (matcher.find()) {  
		    	result = matcher.group(0);  
		    }
		}catch(Exception e){
			Log.e("Common", "Error:",e);
		}
	    return result;
	}

	/**
	 * Get specific strings match the regular
	 * @param input
	 * @param start
	 * @param end
	 * @param isContansStartEnd If true, start and end will be reserved
	 * @return
	 */
	public static List<String> getRegValues(String input, String start, String end, boolean isContansStartEnd){
		// Same patterns as getRegValue but collects every non-overlapping match: an empty list
		// when nothing matches and null when the pattern fails.
		List<String> result = null;
		try{
			result = new ArrayList<String>();
			Pattern pattern;
			if(isContansStartEnd){
				pattern = Pattern.compile(start+"[\\s\\S]*?"+end);  
			}else {
				pattern = Pattern.compile("(?<=("+start+"))[.\\s\\S]*?(?=("+end+"))");  
			}

			Matcher matcher = pattern.matcher(input);  

			while (matcher.find()) {  
				result.add(matcher.group(0));
			} 
		}catch(Exception e){
			Log.e("Common", "Error:",e);
			result = null;
		}
	    return result;
	}	
	/**
	 * Replace specific strings match the regular
	 * @param input
	 * @param start
	 * @param end
	 * @param replacement
	 * @param isContansStartEnd If true, start and end will be reserved
	 * @return
	 */
	public static String replaceByReg(String input, String start, String end, String replacement, boolean isContansStartEnd){
		// Replaces each match with replacement; "$" and "\\" in replacement are read as group
		// references and escapes by appendReplacement. On any error the input is returned
		// unchanged.
		String result = input;
		try{			
			Pattern pattern;
			if(isContansStartEnd){
				pattern = Pattern.compile(start+"[\\s\\S]*?"+end);  
			}else {
				pattern = Pattern.compile("(?<=("+start+"))[.\\s\\S]*?(?=("+end+"))");  
			}

			Matcher matcher = pattern.matcher(input);  
			StringBuffer stringBuffer= new StringBuffer();  
		    while (matcher.find()) {  
		    	matcher.appendReplacement(stringBuffer, replacement);
		    }  
		    // appendTail adds the text after the last match, which without it would be cut off.
		    matcher.appendTail(stringBuffer);
		    result = stringBuffer.toString();

    
		}catch(Exception e){
			Log.e("Common", "Error:",e);
		}
	    return result;
	}
	/**
	 
	* 据手机的分辨率从 dip 的单位 转成为 px(像素)
	 
	*/
	 
	public static int getPxFromDp(Context context,float dpvalue)
	 
	{
		 // Density is the display scale factor; adding 0.5 before the int cast rounds positive
		 // values to the nearest pixel, for example 15dp at 1.5 gives 22.5 + 0.5 = 23.
		 final float scale =context.getResources().getDisplayMetrics().density;
		return (int) (dpvalue * scale + 0.5f);
	 
	}
	
	/**
	 
	* 据手机的分辨率从 px(像素) 的单位 转成为 dp
	 
	*/
	 
	public static int getDpFromPx(Context context,float pxvalue)
	
	 {
	// Inverse of getPxFromDp with the same rounding, for example 23px at density 1.5 gives 15.33 +
	// 0.5, which truncates to 15.
	final float scale = context.getResources().getDisplayMetrics().density;
	return (int) (pxvalue / scale + 0.5f);
	
	 }
}
