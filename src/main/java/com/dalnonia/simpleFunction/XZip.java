/*
 * Extracts a zip archive entry by entry, creating directories and copying each file through an 8
 * KB buffer; the archive is closed in finally even when a step throws.
 */
package com.dalnonia.simpleFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XZip {
	/** 解压缩 zipFile 到 folderPath 目录 */
	public static void upZipFile(File zipFile, String folderPath) throws Exception {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				// An entry whose resolved path lies outside folderPath, such as one named ../x, is
				// skipped rather than written.
				if (!target.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive may leave out directory entries, so each file's parent directory is
				// created first.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
