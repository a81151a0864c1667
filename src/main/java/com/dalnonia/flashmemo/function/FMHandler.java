/*
 * Abstract Handler with no added members; FMContext keeps one as publicHandler.
 */
package com.dalnonia.flashmemo.function;

import android.os.Handler;

public abstract class FMHandler extends Handler {

}
