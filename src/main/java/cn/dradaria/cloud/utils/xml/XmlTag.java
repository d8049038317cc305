/*
 * Node of a parsed or to-be-written XML tree: a name, an optional text value, ordered child tags,
 * and attributes kept in a Bundle as strings or int resource ids.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;

import java.util.List;

public interface XmlTag {
	String getName();

	String getValue();

	boolean hasSubTags();
	void addSubTag(XmlTag subTag);
	List<XmlTag> getSubTags();
	void recycle();
	
	Bundle getAttributes();
	void addAttributes(Bundle bundle);
	void addAttribute(String name, String value);
	void addAttributeResource(String name, int value);
	String getAttribute(String name, String defaultValue);
	int getAttributeResourceValue(String name, int defaultValue);
}
