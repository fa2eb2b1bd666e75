package com.evernote.util;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/** Menu helpers. */
public final class MenuUtil {
    private MenuUtil() {
    }

    /** The items of menu in order (top level only); empty for a null menu. */
    public static List<MenuItem> getItems(Menu menu) {
        List<MenuItem> items = new ArrayList<>();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }
}
