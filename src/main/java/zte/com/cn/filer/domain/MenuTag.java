/*
 * Holds one integer id that can be set but not read.
 */
package zte.com.cn.filer.domain;

public class MenuTag {
	private int	id;

	public void setId(int id) {
		this.id = id;
	}
}
