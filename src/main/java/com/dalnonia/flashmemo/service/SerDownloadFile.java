package com.dalnonia.flashmemo.service;

import android.util.Log;

import com.dalnonia.flashmemo.conservice.DatabaseOpenHelper;
import com.dalnonia.flashmemo.function.Callback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * 下载文件服务实现类
 */
public class SerDownloadFile extends BaseSer {

	/**
	 * 构造函数
	 * @param dbHleper 数据库对象
	 */
	public SerDownloadFile(DatabaseOpenHelper dbHleper) {
		super(dbHleper);
	}
	
	/**
	 * 下载文件
	 * @param urlString 下载文件地址
	 * @param saveFilePath 文件下载保存地址
	 * @param ticket User ticket
	 * @param callback 回调
	 * @return 是否下载成功
	 */
	public boolean downloadFile(String urlString, String saveFilePath, String ticket, Callback callback){
		boolean result = false;
		try{
			SerCommon serCommon = new SerCommon(helper);
			HttpURLConnection conn = serCommon.getURLConnectionFromApi(urlString, "GET", ticket, 0);
			// The first call sends the request and the second returns the stored code. A null conn
			// ends in the catch, returning false.
			conn.getResponseCode();
			// Any status other than 200, 206 included, returns false without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream inputStreamResult = conn.getInputStream();
                String generalHeader = conn.getContentEncoding(); 
                if (generalHeader != null && generalHeader.equals("gzip")){ 
                	inputStreamResult = new GZIPInputStream(inputStreamResult); 
                }
                int fileLength = conn.getContentLength();
                
				int temp;
                int countFileLen = 0;
				byte[] data = new byte[1024];
				OutputStream output = new FileOutputStream(saveFilePath);
				while ((temp = inputStreamResult.read(data)) != -1) {
					countFileLen += temp;
					output.write(data, 0, temp);
					if (callback != null && fileLength > 0){
						// Percent of bytes read over Content-Length, e.g. 1024 of 4096 gives 25. An
						// unknown length (-1) reports nothing until the end; with gzip the count is
						// of decompressed bytes, so it can pass 100.
						callback.onProgress((int) ((double)countFileLen / (double)fileLength * 100));
					}
				}
				output.close();
				inputStreamResult.close();
				if (callback != null){
					// 100 is always reported once the stream ends.
					callback.onProgress(100);
				}
				result = true;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			Log.e(this.getClass().getName(), "downloadfile error", ex);
		}
		return result;
	}
}
