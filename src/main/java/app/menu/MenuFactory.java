/*
 * Wraps support-library menu items and submenus as framework MenuItem and SubMenu objects, with
 * one static method for each kind, both handing the work to AndroidX's MenuWrapperFactory.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuWrapperFactory;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public final class MenuFactory {
    public static MenuItem createMenuItem(Context context,
                                          SupportMenuItem menuItemModel) {
        return MenuWrapperFactory.wrapSupportMenuItem(context, menuItemModel);
    }

    public static SubMenu createSubMenu(Context context,
                                        SupportSubMenu subMenuModel) {
        return MenuWrapperFactory.wrapSupportSubMenu(context, subMenuModel);
    }
}
