package gloom.Components;

/**
 * One menu entry. caption and icon are resource ids; pId follows MenuDialog's rules.
 */
public class xMenuItem {
	public int id;
	public int caption;
	public int icon;
	public int pId;
	public xMenuItem(int idd, int name, int iconRes, int parentId) {
		id = idd;
		caption = name;
		icon = iconRes;
		pId = parentId;
	}
}
