/*
 * Plain holder for a menu entry's id, caption and icon resources, and parent id.
 */
package gloom.Components;

public class xMenuItem {
	public int id;
	public int caption;
	public int icon;
	public int pId;
	public xMenuItem(int itemId, int name, int iconRes, int parentId) {
		id = itemId;
		caption = name;
		icon = iconRes;
		pId = parentId;
	}
}
