/*
 * Writes XmlTag trees to a file as UTF-8 XML wrapped in a single home element. startSerializer
 * creates missing parent directories, opens the file and writes the declaration and the home start
 * tag. writeTag may then be called for each top-level tag, and finishSerializer closes the home
 * tag, flushes and closes the file. The serializer and stream fields are non-null while a document
 * is open.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class XmlSerializerCtrl implements IXmlCtrl {

	private final String mXmlFilePath;
	private final String mHomeTag;

	private XmlSerializer mXmlSerializer;
	private BufferedOutputStream mOutStream;

	public XmlSerializerCtrl(String xmlFilePath, String homeTag) {
		mXmlFilePath = xmlFilePath;
		mHomeTag = homeTag;
	}

	public boolean startSerializer() {

		// Refuses to start while a document is still open.
		if (mXmlSerializer != null || mOutStream != null) {
			throw new IllegalArgumentException("有正在进行的操作未finish");
		}

		mXmlSerializer = Xml.newSerializer();
		try {
			
			File outXmlFile = new File(mXmlFilePath);
			// A missing parent directory that mkdirs cannot create becomes an IOException handled
			// below.
			if(!outXmlFile.getParentFile().isDirectory())
				if(!outXmlFile.getParentFile().mkdirs())
					throw new IOException("mkdirs error:"
							+ outXmlFile.getParentFile());
			
			mOutStream = new BufferedOutputStream(new FileOutputStream(outXmlFile));
		
			mXmlSerializer.setOutput(mOutStream, ENCODING);
            // true marks the document standalone in the XML declaration.
            mXmlSerializer.startDocument(ENCODING, true);
        	mXmlSerializer.startTag(NAME_SPACE, mHomeTag);
			return true;
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any failure closes the partly opened file and resets both fields, so startSerializer can
		// be tried again.
		if (mOutStream != null) {
			try {
				mOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mXmlSerializer = null;
		mOutStream = null;
		return false;
	}

	public boolean finishSerializer() {

		// Both fields are set only by a successful startSerializer.
		if(mXmlSerializer == null || mOutStream == null)
			throw new IllegalArgumentException("finish 之前需要先start");
			
		try {
			mXmlSerializer.endTag(NAME_SPACE, mHomeTag);
		    mXmlSerializer.endDocument();
		    mOutStream.flush();
		    mOutStream.close();
		    mXmlSerializer = null;
		    mOutStream = null;
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public void writeTag(XmlTag tag) throws IOException {
	
        mXmlSerializer.startTag(NAME_SPACE, tag.getName());
        
        Bundle attrs = tag.getAttributes();
        // Attributes are written in the Bundle's key order; int resource ids are written as their
        // decimal string through toString.
        for(String key : attrs.keySet()) {
        	mXmlSerializer.attribute(NAME_SPACE, key, attrs.get(key).toString());
        }

		// Children take precedence: a tag with sub tags never writes its value.
		if (tag.hasSubTags()) {
			List<XmlTag> subTags = tag.getSubTags();
			for (XmlTag subTag : subTags) {
				writeTag(subTag);
			}
		
		} else {
		
			String value = tag.getValue();
			// A null or empty value writes no text, giving an empty element.
			if(!TextUtils.isEmpty(value))
				mXmlSerializer.text(tag.getValue());
		}

		mXmlSerializer.endTag(NAME_SPACE, tag.getName());
	}
	
}
