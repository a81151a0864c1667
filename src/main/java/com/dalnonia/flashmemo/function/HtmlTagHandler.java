/*
 * Html.fromHtml tag handler that wraps text in a caller-supplied ClickableSpan at img tags.
 * setcSpan returns the handler so it can be chained, and the offsets kept in fields carry over
 * from one tag callback to the next.
 */
package com.dalnonia.flashmemo.function;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
	private ClickableSpan cSpan;
	
	private int sIndex =0;
	
	private int eIndex =0;
	
	private Context context;

	public HtmlTagHandler (Context context){
		this.context = context;
	}
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if(tag.equalsIgnoreCase("img")){
			// The span runs from the offset where the previous img tag closed, or 0 for the first
			// one, to the offset where this tag opens.
			if(opening){
				eIndex = output.length();
				output.setSpan(cSpan, sIndex, eIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				sIndex = output.length();
			}
		}
		
	}
	
	public ClickableSpan getcSpan() {
		return cSpan;
	}

	public HtmlTagHandler setcSpan(ClickableSpan cSpan) {
		this.cSpan = cSpan;
		return this;
	}

}
