/*
 * Shared constants: UTF-8 for reading and writing, and a null namespace so tags carry none.
 */
package cn.dradaria.cloud.utils.xml;

public interface IXmlCtrl {
	
	String ENCODING = "UTF-8";
	
	String NAME_SPACE = null;

}
