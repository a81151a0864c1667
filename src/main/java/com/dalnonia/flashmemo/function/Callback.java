/*
 * Three-hook callback contract: progress, completion with results, and a generic call.
 */
package com.dalnonia.flashmemo.function;

public interface Callback {
	Object onProgress(Object object);

	Object onComplete(Object... objects);

	void onCall(Object... objects);
}
