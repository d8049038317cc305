/*
 * Holds one list entry: its display text, an icon drawable, a File, and a selectable flag that
 * starts out true. Entries sort by their text.
 */
package zte.com.cn.filer;

import android.graphics.drawable.Drawable;

import java.io.File;

public class IconifiedText implements Comparable<IconifiedText>{
	private String mText = "";
	private Drawable mIcon;
	private boolean mSelectable = true;
	private File mInfo;
	
	public IconifiedText(String filename ,File curdir ,Drawable icon){
		mIcon = icon;
		mText = filename;
		mInfo = curdir;
	}
	
	public boolean isSelectable(){
		return mSelectable;
	}
	
	public void setSelectable(boolean selectable){
		mSelectable = selectable;
	}
	
	public String getText(){
		return mText;
	}
	
	public void setText(String text){
		mText = text;
	}
	
	public Drawable getIcon(){
		return mIcon;
	}
	
	public void setIcon(Drawable icon){
		mIcon = icon;
	}
	
	public File getInfo(){
		return mInfo;
	}
	
	public void setInfo(File info){
		mInfo = info;
	}
	
	public Drawable GetIcon(){
		return mIcon;
	}
	
	/**
	 * Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha". If this entry's text
	 * is null, it throws IllegalArgumentException.
	 */
	public int compareTo(IconifiedText other){
		if(mText == null) throw new IllegalArgumentException();
		return mText.compareTo(other.getText());
	}

}
