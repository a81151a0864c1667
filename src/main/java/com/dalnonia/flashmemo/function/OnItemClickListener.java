/*
 * Callback interface that receives the position of a clicked item.
 */
package com.dalnonia.flashmemo.function;

public interface OnItemClickListener {

	public void onclick(int position);

}
