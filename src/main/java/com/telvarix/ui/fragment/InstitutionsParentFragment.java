/*
 * Holds the state that institution list fragments share: context, list, empty-message view, a grid
 * span of 3, and a load-once flag.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

public class InstitutionsParentFragment extends Fragment {
    protected Context mContext;
    protected RecyclerView rvInstitutions;
    protected int rowSpan = 3;
    protected boolean isLoad = false;
    protected TextView txvEmpty;
}
