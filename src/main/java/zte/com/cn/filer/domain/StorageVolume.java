/*
 * Plain copy of a platform storage volume's path and its removable and emulated flags. The values
 * are filled by reflection from an android.os.storage.StorageVolume object.
 */
package zte.com.cn.filer.domain;

import java.lang.reflect.Method;

public class StorageVolume{
	private boolean mEmulated = false;
	private String mPath;
	private boolean mRemovable = false;
	
	public StorageVolume() {
		
	}
	
	public StorageVolume(Object obj) {
		this.covert(obj);
	}
	
	public boolean isEmulated() {
		return mEmulated;
	}
	public void setEmulated(boolean mEmulated) {
		this.mEmulated = mEmulated;
	}
	public String getPath() {
		return mPath;
	}
	public void setPath(String mPath) {
		this.mPath = mPath;
	}
	public boolean isRemovable() {
		return mRemovable;
	}
	public void setRemovable(boolean mRemovable) {
		this.mRemovable = mRemovable;
	}
	
	/**
	 * Any other object, or null, is ignored, and the fields keep their defaults (null path, both
	 * flags false). Only methods declared on the object's own class are seen. A call that throws
	 * is printed and skipped, so the remaining fields still get copied.
	 */
	public void covert(Object obj) {
		if (obj == null)
			return;
		
		if (!obj.getClass().getName().equals("android.os.storage.StorageVolume"))
			return;
		
		Class<? extends Object> c = obj.getClass(); // 得到类对象。
		Method mds[] = c.getDeclaredMethods();
		for (Method m:mds) {
			try {
				if (m.getName().equals("getPath")) {
					this.setPath((String)m.invoke(obj));
				} else if (m.getName().equals("isRemovable")) {
					this.setRemovable((Boolean)m.invoke(obj));
				} else if (m.getName().equals("isEmulated")) {
					this.setEmulated((Boolean)m.invoke(obj));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
