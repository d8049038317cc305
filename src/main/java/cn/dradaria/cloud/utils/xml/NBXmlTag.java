/*
 * Concrete tag that adds an ordered list of child tags; obtain builds a new instance on each call.
 */
package cn.dradaria.cloud.utils.xml;

import java.util.ArrayList;
import java.util.List;

public class NBXmlTag extends ABaseTag {
	
	private final List<XmlTag> mSubTags = new ArrayList<XmlTag>();

	private NBXmlTag(String name, String value) {
		super(name, value);
	}
	
	public static NBXmlTag obtain(String name) {
		return new NBXmlTag(name, null);
	}
	
	public static NBXmlTag obtain(String name, String value) {
		return new NBXmlTag(name, value);
	}

	@Override
	public boolean hasSubTags() {
		return mSubTags.size() > 0;
	}
	
	@Override
	public void addSubTag(XmlTag tag) {
		mSubTags.add(tag);
	}
	
	@Override
	public List<XmlTag> getSubTags() {
		// Returns the live list, so changes made by the caller alter this tag's children.
		return mSubTags;
	}

	@Override
	public void recycle() {
		// Clears direct children only; the removed child tags keep their own children and
		// attributes.
		mSubTags.clear();
		super.recycle();
	}
}
