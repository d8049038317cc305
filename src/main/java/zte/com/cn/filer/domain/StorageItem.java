/*
 * Pair of a storage root path and its description, set through either the constructor or the
 * setters.
 */
package zte.com.cn.filer.domain;

public class StorageItem {
    private String rootPath;
	private String desc;

	
	public StorageItem() {
		
	}
	public StorageItem(String rootPath, String desc) {
		this.rootPath = rootPath;
		this.desc = desc;
	}
	
	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
