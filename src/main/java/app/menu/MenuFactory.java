package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import app.support.MenuItemModel;
import app.support.SubMenuModel;

/**
 * Stateless holder of static factories; every call builds a new instance and keeps no reference to
 * it.
 */
public final class MenuFactory {
    public static MenuItem createMenuItem(Context context,
                                          MenuItemModel menuItemModel) {
        return new MenuItemImpl(context, menuItemModel);
    }

    public static SubMenu createSubMenu(Context context,
                                        SubMenuModel subMenuModel) {
        return new SubMenuImpl(context, subMenuModel);
    }
}
