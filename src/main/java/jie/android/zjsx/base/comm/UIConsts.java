/*
 * Fixed layout values: the top padding of the first item and two left-menu font sizes.
 */
package jie.android.zjsx.base.comm;

public interface UIConsts {
	public static final int TOP_PADDING_SIZE_FIRST_ITEM = 70;
	
	public static final float FONT_SIZE_LEFT_MENU_ITEM_BIG = 20;
	public static final float FONT_SIZE_LEFT_MENU_ITEM_SMALL = 17;

}
