/*
 * Supplies comparators that order path strings for the file list; each opens both paths as File
 * objects on every comparison and places directories before files. Directories are compared among
 * themselves by name with a Chinese-locale Collator, while files are compared by name, size,
 * modification time or extension depending on the comparator. getDefaultComparator picks one from
 * a sort-mode constant.
 */
package zte.com.cn.filer.utils;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

import zte.com.cn.filer.FilerListActivity;

public class FilerSorter {

	/**
	 * Directories first, then names in collation order within each kind; paths that are neither
	 * file nor directory compare as 0.
	 */
	public static Comparator<String> mFileComparatorByName = new Comparator<String>(){
		Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
		@Override
		public int compare(String lhs, String rhs) {

			int ret = 0;
			File f1 = new File(lhs);
			File f2 = new File(rhs);
			if(f1 != null && f2 != null){
				if(f1.isDirectory() && f2.isDirectory()){
					ret = cmp.compare(f1.getName(), f2.getName());
				} else {
					if(f1.isFile() && f2.isFile()){
						ret = cmp.compare(f1.getName(), f2.getName());
					} else if(f1.isFile() && f2.isDirectory()){
						ret = 1;
					} else if(f1.isDirectory() && f2.isFile()){
						ret = -1;
					}
				}
			}
			return ret;
		}};
		
	/**
	 * Returns the text after the last dot, or the whole name when there is none: "a.tar.gz" gives
	 * "gz" and "Makefile" gives "Makefile".
	 */
	public static String StrStoken(File f) {

		int point = f.getName().lastIndexOf(".");
		if (point == -1)
			return f.getName();
		return f.getName().substring(point + 1, f.getName().length());

	}
	
	/**
	 * Files in ascending byte length, with equal lengths ordered by name; directories by name and
	 * ahead of files.
	 */
	public static Comparator<String> mFileComparatorBySize = 
			new Comparator<String>(){
		Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
		@Override
		public int compare(String lhs, String rhs) {
			int ret = -1;
			File f1 = new File(lhs);
			File f2 = new File(rhs);
			if(f1 != null && f2 != null){
				if(f1.isDirectory() && f2.isDirectory()){
					ret = cmp.compare(f1.getName(), f2.getName());
				} else {
					if(f1.isFile() && f2.isFile()){
						long l1=f1.length();
						long l2=f2.length();
						if(l1<l2)
						{
							return -1;
						}
						else if(l1>l2){
							return 1;
						}else if(l1 == l2){
							return cmp.compare(f1.getName(), f2.getName());
						}
						
					}
					if(f1.isFile() && f2.isDirectory()){
						ret = 1;
					} else if(f1.isDirectory() && f2.isFile()){
						ret = -1;
					} else {
						ret = 0;
					}
				}
			}
			return ret;
		}};
		
		/**
		 * Files newest first, since an older l1 returns 1; equal timestamps fall back to name.
		 */
		public static Comparator<String> mFileComparatorByModify = 
				new Comparator<String>(){
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);

			@Override
			public int compare(String lhs, String rhs) {
				int ret = 1;
				File f1 = new File(lhs);
				File f2 = new File(rhs);
                if(f1 != null && f2 != null){
					if(f1.isDirectory() && f2.isDirectory()){
						ret = cmp.compare(f1.getName(), f2.getName());
					} else {
						if(f1.isFile() && f2.isFile()){
							long l1=f1.lastModified();
							long l2=f2.lastModified();
							if(l1<l2)
							{
								return 1;
							}else if(l1>l2){
								return -1;
							}else if(l1 == l2){
								return cmp.compare(f1.getName(), f2.getName());
							}
						}
						if(f1.isFile() && f2.isDirectory()){
							ret = 1;
						} else if(f1.isDirectory() && f2.isFile()){
							ret = -1;
						} else {
							ret = 0;
						}
					}
                }
				return ret;
			}};

			/**
			 * Files by extension and then by full name within the same extension; a file without a
			 * dot uses its whole name as the key.
			 */
			public static Comparator<String> mFileComparatorByClass = 
					new Comparator<String>(){
				Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);

				@Override
				public int compare(String lhs, String rhs) {
					int ret = 0;
					File f1 = new File(lhs);
					File f2 = new File(rhs);
					if(f1 != null && f2 != null){
						if(f1.isDirectory() && f2.isDirectory()){
							ret = cmp.compare(f1.getName(), f2.getName());
						} else {
							if(f1.isFile() && f2.isFile()){
								if(cmp.compare(StrStoken(f1), StrStoken(f2))==0){
									ret = cmp.compare(f1.getName(), f2.getName());
								} else{
									ret = cmp.compare(StrStoken(f1), StrStoken(f2));
								}
							}
							if(f1.isFile() && f2.isDirectory()){
								ret = 1;
							}
							if(f1.isDirectory() && f2.isFile()){
								ret = -1;
							}
						}
                    }
					return ret;
				}};
	
	
	/**
	 * Unrecognized modes fall back to name order.
	 */
	public static Comparator<String> getDefaultComparator(int sortMode){
		return
				sortMode == FilerListActivity.SORT_BY_NAME?mFileComparatorByName:
				sortMode == FilerListActivity.SORT_BY_SIZE?mFileComparatorBySize:
				sortMode == FilerListActivity.SORT_BY_TYPE?mFileComparatorByClass:
				sortMode == FilerListActivity.SORT_BY_MODIFY?mFileComparatorByModify:
					mFileComparatorByName;
	}
}
