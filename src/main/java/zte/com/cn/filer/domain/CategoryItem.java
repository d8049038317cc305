/*
 * Data for one category entry: its category code (one of the CAT_ constants), icon and name values
 * held as ints, an item type (one of the TYPE_ constants), a size and a loading flag. The CAT_
 * codes are the same values CategoryScanService uses for its media queries and for cat_type in the
 * category table.
 */
package zte.com.cn.filer.domain;

public class CategoryItem {
	public static final int CAT_IMG = 1;
	public static final int CAT_SOUND = 2;
	public static final int CAT_VIDEO = 3;
	public static final int CAT_APK = 4;
	public static final int CAT_COMPRESS = 5;
	public static final int CAT_DOC = 6;
	public static final int CAT_FAV = 7;
	public static final int CAT_RECENT = 8;
	
	public static final int TYPE_MEDIA = 1;
	public static final int TYPE_RES = 2;
	public static final int TYPE_OWNER = 3;
	
	private int icon;
	private int name;
	private int cat;
	private int size = 0;
	private int itemType = 0;
	/**
	 * Starts true, so an entry reads as loading until setLoading(false) is called.
	 */
	private boolean isLoading = true;

	public CategoryItem(int cat, int icon, int name, int type) {
		this.cat = cat;
		this.icon = icon;
		this.name = name;
		this.itemType = type;
	}
	
	public int getCat() {
		return cat;
	}

	public int getIcon() {
		return icon;
	}

	public int getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}	
	
}
