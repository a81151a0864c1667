/*
 * Represents a media reference written as a single XML tag, fm_media, with src, object_id and type
 * attributes. The string constructor parses such a tag with dom4j, and toString writes the same
 * shape back. The other constructors and the setters fill the three fields directly.
 */
package com.dalnonia.flashmemo.model;

import com.dalnonia.flashmemo.function.FMException;
import com.dalnonia.flashmemo.publiceObject.PublicEnum;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FMMedia {

	private String src;
	private String objectId;
	private PublicEnum.ResourceType type;

	public FMMedia() {

	}

	public FMMedia(String src, String objectId, PublicEnum.ResourceType type) {
		this.src = src;
		this.objectId = objectId;
		this.type = type;
	}

	/**
	 * 格式 <fm_media src="..." object_id="..." type="..." />
	 */
	public FMMedia(String desc) throws FMException {
		Element ele;
		try {
			int len = desc.length();
			// Takes the second-to-last character, on the assumption that the tag ends with '>'.
			// For <fm_media src="a" object_id="b"> that character is '"', so a '/' is inserted
			// before '>' to make the tag self-closing. A string shorter than two characters, or a
			// null one, throws; the outer catch rethrows it as FMException.
			String end = desc.substring(len - 2, len - 1);
			if (!end.equalsIgnoreCase("/")) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(desc);
				stringBuilder.insert(len - 1, "/");
				desc = stringBuilder.toString();
			}
			Document doc = DocumentHelper.parseText(desc);
			ele = doc.getRootElement();
			if (!"fm_media".equals(ele.getName())) {
				throw new FMException("Not a valid fm_media type");
			}
			// A missing src or object_id attribute returns null here. The getValue call then
			// throws, and that ends up as FMException.
			Attribute srcattr = ele.attribute("src");
			this.src = srcattr.getValue();
			Attribute objidAttr = ele.attribute("object_id");
			this.objectId = objidAttr.getValue();
			try {
				Attribute typeAttr = ele.attribute("type");
				if (typeAttr != null) {
					// The type text is upper-cased before the lookup, so "image" matches IMAGE. A
					// missing attribute or an unknown name falls back to IMAGE instead of failing
					// the parse.
					this.type = Enum.valueOf(PublicEnum.ResourceType.class,typeAttr.getValue().toUpperCase());
				} else {
					this.type = PublicEnum.ResourceType.IMAGE;
				}
			} catch (Exception e) {
				this.type = PublicEnum.ResourceType.IMAGE;
			}
		} catch (Exception e) {
			throw new FMException(e);
		}
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public PublicEnum.ResourceType getType() {
		return type;
	}

	public void setType(PublicEnum.ResourceType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<fm_media").append(" src=\"").append(this.getSrc());
		sBuffer.append("\" object_id=\"").append(this.getObjectId()).append("\"");
		// Writes getDesc(), not the enum name. When parsing, the constructor upper-cases this text
		// and matches it to a constant name, using IMAGE when none matches. A null type throws
		// here.
		sBuffer.append(" type=\"").append(this.getType().getDesc()).append("\"");
		sBuffer.append("/>");
		return sBuffer.toString();
	}
}
