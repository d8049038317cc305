/*
 * Base tag holding a fixed name and text value plus a mutable attribute Bundle, where string
 * attributes and int resource ids share one key space.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;

abstract class ABaseTag implements XmlTag {

	private final String mName;
	private final String mValue;
	private final Bundle mAttributes = new Bundle();

	protected ABaseTag(String name, String value) {
		mName = name;
		mValue = value;
	}
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getValue() {
		return mValue;
	}
	
	/**
	 * Only attributes are cleared; name and value stay.
	 */
	@Override
	public void recycle() {
		mAttributes.clear();
	}

	@Override
	public Bundle getAttributes() {
		return mAttributes;
	}
	
	/**
	 * Copies every entry of bundle, replacing existing keys of the same name.
	 */
	@Override
	public void addAttributes(Bundle bundle) {
		mAttributes.putAll(bundle);
	}
	
	@Override
	public void addAttribute(String name, String value) {
		mAttributes.putString(name, value);
	}
	
	@Override
	public void addAttributeResource(String name, int value) {
		mAttributes.putInt(name, value);
	}

	@Override
	public String getAttribute(String name, String defaultValue) {
		// containsKey is checked so a missing key yields defaultValue rather than the Bundle's own
		// default.
		if(mAttributes.containsKey(name))
			return mAttributes.getString(name);
		return defaultValue;
	}
	
	@Override
	public int getAttributeResourceValue(String name, int defaultValue) {
		if(mAttributes.containsKey(name))
			return mAttributes.getInt(name);
		return defaultValue;
	}

}
