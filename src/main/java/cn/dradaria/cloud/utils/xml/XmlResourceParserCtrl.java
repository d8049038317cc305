/*
 * Builds the same kind of tag tree as the stream parser, but over an XmlResourceParser supplied by
 * the caller. Attributes that reference resources are stored as int ids and all others as strings.
 * The caller owns the parser: startParser only positions it, nothing here closes it, and there is
 * no guard against starting twice.
 */
package cn.dradaria.cloud.utils.xml;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceParserCtrl implements IXmlCtrl {

	private final String mHomeTag;
	private final XmlResourceParser mXmlParser;

	public XmlResourceParserCtrl(XmlResourceParser xmlParser, String homeTag) throws IOException {
		mXmlParser = xmlParser;
		mHomeTag = homeTag;
	}
	
	/**
	 * On failure false is returned.
	 */
	public synchronized boolean startParser() {
		try {
			// With a home tag, skips to it and then to the next start tag; without one, stops on
			// the root element.
			if(mXmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(!TextUtils.isEmpty(mHomeTag))
					moveToNextStartTag(mHomeTag);
				moveToNextStartTag(null);
			}
			// Failures are printed and reported as false, leaving the parser where the error
			// occurred.
			return true;
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean skipNearEndTag(String tagName) throws XmlPullParserException, IOException {
		int eventType = mXmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			eventType = mXmlParser.next();
			if (eventType == XmlPullParser.END_TAG &&
					(TextUtils.isEmpty(tagName) || mXmlParser.getName().equals(tagName)))
				return moveToNextStartTag(null);
		}
		return false;
	}
	
	/***
	 * <p>move to next start tag
	 * <p>if tagName is empty, stops at the next start tag of any name
	 */
	public boolean moveToNextStartTag(String tagName) throws XmlPullParserException, IOException {
		int eventType = mXmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			eventType = mXmlParser.next();
			if (eventType == XmlPullParser.START_TAG &&
					(TextUtils.isEmpty(tagName) || mXmlParser.getName().equals(tagName)))
				return true;
		}
		return false;
	}

	
	/***
	 * <p>moves to the next START_TAG first if not already on one
	 * <p>parses sub tags recursively and moves past the tag
	 */
	public XmlTag parseTagAndMoveToNext() throws IOException, XmlPullParserException {
		int eventType = mXmlParser.getEventType();
		if (eventType != XmlPullParser.START_TAG)
			if (!moveToNextStartTag(null))
				return null;

		String name = mXmlParser.getName();
		int count = mXmlParser.getAttributeCount();
		Bundle attrs = new Bundle();
		String attrName;
		int attrValueId;
		for(int index = 0; index < count; index++) {
			attrName = mXmlParser.getAttributeName(index);
			// -1 comes back when the attribute is not a resource reference; such attributes keep
			// their string value, while references are stored as their int id.
			attrValueId = mXmlParser.getAttributeResourceValue(index, -1);
			if(attrValueId == -1)
				attrs.putString(attrName, mXmlParser.getAttributeValue(index));
			else
				attrs.putInt(attrName, attrValueId);
		}
		
		XmlTag tag = null;

		// Text before the first child becomes the value only when no child follows.
		int innerEventType = mXmlParser.next();
		String value = null;

		if (innerEventType == XmlPullParser.END_TAG) {
			// have no sub tag
			tag = NBXmlTag.obtain(name, null);
			
		} else {
			if (innerEventType == XmlPullParser.TEXT) {
				value = mXmlParser.getText();
				innerEventType = mXmlParser.next();
			}
			if (innerEventType == XmlPullParser.START_TAG) {
				// have sub tag recursive
				tag = NBXmlTag.obtain(name);
				// Loops until the end tag bearing the parent's name; after each child the
				// recursion has left the parser on the next start or end tag, whose type is reread
				// below.
				while (innerEventType != XmlPullParser.END_TAG
						|| !name.equals(mXmlParser.getName())) {
					tag.addSubTag(parseTagAndMoveToNext());
					innerEventType = mXmlParser.getEventType();
				}
				
			} else {
				// have no sub tag
				tag = NBXmlTag.obtain(name, value);
			}
			
		}
		
		// Applied after the subtree, with strings and int ids kept apart as collected above.
		tag.addAttributes(attrs);
		
		// Moves past the end tag and skips one text event such as whitespace.
		nextTag();
		
		return tag;
	}

	private void nextTag() throws XmlPullParserException, IOException {
		if(mXmlParser.next() == XmlPullParser.TEXT)
			mXmlParser.next();
	}
}
