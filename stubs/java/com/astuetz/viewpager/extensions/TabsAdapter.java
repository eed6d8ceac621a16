// Stand-in for the ViewPager extensions' tab adapter: hands a tab strip one view per page.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
