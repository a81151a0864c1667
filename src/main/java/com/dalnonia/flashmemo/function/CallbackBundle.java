/*
 * One-method listener receiving its results packed in an Android Bundle.
 */
package com.dalnonia.flashmemo.function;

import android.os.Bundle;

public interface CallbackBundle {
	void callback(Bundle bundle);
}
