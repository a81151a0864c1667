package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native apk patch library: applies a bsdiff patch in Java with jbsdiff.
 */
public class PatchUtils {
	/** Writes newPath as oldPath patched by patchPath; 0 on success, -1 on failure. */
	public static int patch(String oldPath, String newPath, String patchPath) {
		try (OutputStream out = new FileOutputStream(newPath)) {
			Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}
}
