/*
 * Reads an XML stream into XmlTag trees with a pull parser. startParser opens the parser on the
 * stream and positions it on the first element to read. Callers then call parseTagAndMoveToNext
 * repeatedly, each call returning one element with its subtree and leaving the parser on the
 * following start or end tag. finishParser closes the stream. The parser and stream fields carry
 * the position between calls, and a finished instance cannot start again.
 */
package cn.dradaria.cloud.utils.xml;

import android.text.TextUtils;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserCtrl implements IXmlCtrl {
	
	private final String mHomeTag;

	private XmlPullParser mXmlPullParser;
	private InputStream mInStream;

	public XmlParserCtrl(String xmlFilePath, String homeTag) throws IOException {
		mInStream = new FileInputStream(xmlFilePath);
		mHomeTag = homeTag;
	}

	public XmlParserCtrl(InputStream inputStream, String homeTag) {
		mInStream = Objects.requireNonNull(inputStream);
		mHomeTag = homeTag;
	}

	/**
	 * On failure the parser is finished and false is returned.
	 */
	public synchronized boolean startParser() {
		// Set while a parse is open; startParser must not be called twice without finishParser in
		// between.
		if (mXmlPullParser != null)
			throw new IllegalArgumentException("有正在进行的操作未finish");

		// finishParser nulls the stream, so a finished instance refuses to start.
		if (mInStream == null)
			throw new IllegalArgumentException("解析操作已停止，不能再执行");
		
		try {
			mXmlPullParser = Xml.newPullParser();
			mXmlPullParser.setInput(mInStream, XmlSerializerCtrl.ENCODING);
			
			// With a home tag, skips to it and then to the next start tag, normally its first
			// child; without one, stops on the root element. E.g. for <list><item/></list> with
			// home tag list, parsing begins at item.
			if(mXmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(!TextUtils.isEmpty(mHomeTag))
					moveToNextStartTag(mHomeTag);
				moveToNextStartTag(null);
			}
			
			return true;
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			// Closes the stream, so this instance cannot be restarted after a failure.
			finishParser();
		}
		return false;
	}

	public synchronized void finishParser() {
		try {
			if (mInStream != null)
				mInStream.close();
			mInStream = null;
			mXmlPullParser = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances to the next end tag named tagName, or any end tag if tagName is empty, then to the
	 * next start tag; false when the document ends first.
	 */
	public boolean skipNearEndTag(String tagName) throws XmlPullParserException, IOException {
		int eventType = mXmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			eventType = mXmlPullParser.next();
			if (eventType == XmlPullParser.END_TAG &&
					(TextUtils.isEmpty(tagName) || mXmlPullParser.getName().equals(tagName)))
				return moveToNextStartTag(null);
		}
		return false;
	}

	/***
	 * <p>move to next start tag
	 * <p>if tagName is empty, stops at the next start tag of any name
	 */
	public boolean moveToNextStartTag(String tagName) throws XmlPullParserException, IOException {
		int eventType = mXmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// next is called before testing, so the current start tag never matches and the search
			// always moves forward.
			eventType = mXmlPullParser.next();
			if (eventType == XmlPullParser.START_TAG &&
					(TextUtils.isEmpty(tagName) || mXmlPullParser.getName().equals(tagName)))
				return true;
		}
		return false;
	}
	
	/***
	 * <p>moves to the next START_TAG first if not already on one
	 * <p>parses sub tags recursively and moves past the tag
	 */
	public XmlTag parseTagAndMoveToNext() throws IOException, XmlPullParserException {
		int eventType = mXmlPullParser.getEventType();
		// Returns null when no further start tag exists.
		if (eventType != XmlPullParser.START_TAG)
			if (!moveToNextStartTag(null))
				return null;

		String name = mXmlPullParser.getName();
		// Attributes are copied now because they belong to the start tag and are no longer
		// readable once next moves on.
		int count = mXmlPullParser.getAttributeCount();
		String[] attrNames = new String[count];
		String[] attrValues = new String[count];
		for(int index = 0; index < count; index++) {
			attrNames[index] = mXmlPullParser.getAttributeName(index);
			attrValues[index] = mXmlPullParser.getAttributeValue(index);
		}
		
		XmlTag tag = null;
		// An if tag gets no value or children here; nextTag only steps into its content, so its
		// inner tags are returned by later calls as if they followed it.
		if("if".equals(name)){
        	tag = NBXmlTag.obtain(name);
        
        } else {
        
        	int innerEventType = mXmlPullParser.next();
    		String value = null;
    		 
    		if (innerEventType == XmlPullParser.END_TAG) {
    			tag = NBXmlTag.obtain(name, null);
    		
    		} else {
    		
    			// Text before the first child is kept as the value only when no child follows; a
    			// tag with children is created without a value.
    			if (innerEventType == XmlPullParser.TEXT) {
    				value = mXmlPullParser.getText();
    				innerEventType = mXmlPullParser.next();
    			}
    			
    			if (innerEventType == XmlPullParser.START_TAG) {
    				// have sub tag recursive
    				tag = NBXmlTag.obtain(name);
    				// Depth of the first child; the parent's end tag reports one level less, which
    				// ends the loop. E.g. for <a><b>t</b><c/></a>, b gets value t, c is empty, and
    				// the loop stops on </a>.
    				int childDepth = mXmlPullParser.getDepth();
    				while (mXmlPullParser.getDepth() >= childDepth) {
    					tag.addSubTag(parseTagAndMoveToNext());
    				}
    				
    			} else {
    				// have no sub tag
    				tag = NBXmlTag.obtain(name, value);
    			}
    		
    		}

        }
		
		// Attributes are applied after the subtree is built, so every branch, including if,
		// receives them.
		for(int index = 0; index < count; index++)
			tag.addAttribute(attrNames[index], attrValues[index]);
		
		// Moves past the end tag (or, for if, into its content) and skips one text event such as
		// whitespace between tags.
		nextTag();

		return tag;
	}

	private void nextTag() throws XmlPullParserException, IOException {
		if(mXmlPullParser.next() == XmlPullParser.TEXT)
			mXmlPullParser.next();
	}
}
