/*
 * Callback that receives the CategoryItem a user clicked.
 */
package zte.com.cn.filer.service;

import zte.com.cn.filer.domain.CategoryItem;

public interface CategoryAdapterListener {
	public void onCatItemClick(CategoryItem catItem);
}
