/*
 * Builds the navigation row list from the nav_menu_items string array, one row per entry, in array
 * order.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;

import com.telvarix.R;
import com.telvarix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationList {

    public static List<NavigationItemAdapter> getNavigationAdapter(Context context, List<Integer> headerPos, SparseIntArray rowCounters) {
        List<NavigationItemAdapter> listItems;
        String[] nav_menu_items = context.getResources().getStringArray(R.array.nav_menu_items);
        listItems = new ArrayList<>();
        // The row index is the key for everything: with headerPos [0, 4] and rowCounters {2: 5},
        // rows 0 and 4 are headers, row 2 gets counter 5 and every other row gets -1.
        // Utils.iconNavigation must have an entry for every index.
        for (int current = 0; current < nav_menu_items.length; current++) {
            boolean isHeader = false;
            int counter = -1;

            String title = nav_menu_items[current];
            if (rowCounters != null)
                counter = rowCounters.get(current, -1);
            if (headerPos != null)
                isHeader = headerPos.contains(current);

            NavigationItemAdapter item = new NavigationItemAdapter(title, Utils.iconNavigation[current], isHeader, counter);
            listItems.add(item);
        }
        return listItems;
    }
}
