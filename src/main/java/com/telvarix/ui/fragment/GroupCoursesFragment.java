/*
 * Shows course groups in a grid and lets the user drill down into subgroups, opening a course list
 * when a group has none. GetAllGroups loads the top level, and a tap on a group calls GetSubGroup.
 * GetSubGroup either pushes the group on the stack and shows its children, or fetches the group's
 * courses and starts CourseActivity with them. The stack holds the path of opened groups,
 * popFromStack steps back one level, and each change of depth is reported to the StackSizeChanged
 * listener with a size and a title. While a request runs, placeholder items fill the grid, and the
 * real adapter is put back when the reply arrives.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.GroupCourses;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.data.rest.GroupsRestService;
import com.telvarix.ui.activities.CourseActivity;
import com.telvarix.ui.adapter.CustomGroupsAdapter;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.dialog.NotConnectedDialog;
import com.view.widget.RestorableGridView;

import java.util.ArrayList;
import java.util.Stack;

public class GroupCoursesFragment extends Fragment {

    private RestorableGridView GrdCourses;
    private Context mContext;
    /**
     * isShowed records that the first load has run; isStop blocks further loads until onStop
     * clears it after a change flagged in Telvarix.Changed.
     */
    private boolean isShowed, isStop;
    private CustomGroupsAdapter adapter;
    /**
     * Groups opened below the top level, with the innermost on top; an empty stack means the top
     * level is shown.
     */
    private Stack<GroupCourses> stack;
    /**
     * Set through setOnStackSizeChanged; while it is unset, GetSubGroup returns without showing
     * any subgroups.
     */
    private StackSizeChanged stackSizeChanged;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_course, container, false);

        // The stack is created anew with each view, so a recreated view starts again at the top
        // level.
        stack = new Stack<>();

        GrdCourses = rootView.findViewById(R.id.GrdGroupCourses);

        // Loads only on the first view creation; later reloads come through setUserVisibleHint
        // once onStop has cleared isStop.
        if (!isShowed && !isStop) {
            GetAllGroups();

            isStop = true;
            isShowed = true;
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            mContext = getActivity().getApplicationContext();

            GrdCourses = getActivity().findViewById(R.id.GrdGroupCourses);
        }

        // The load started in onCreateView already set placeholders; they are set again here on
        // the grid found through the activity, and the load's reply replaces them.
        startShimmer();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads when the page becomes visible after onStop cleared isStop; the isShowed check
        // keeps this from running before onCreateView's first load.
        if (isVisibleToUser && !isStop && isShowed) {
            GetAllGroups();

            isStop = true;
            isShowed = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Telvarix.Changed makes the next visible-hint call reload the groups. The shared flag is
        // reset so the reload happens only once.
        if (Telvarix.Changed) {
            super.setUserVisibleHint(false);

            isStop = false;
            Telvarix.Changed = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Replaced by the application context in onActivityCreated.
        mContext = context;
    }

    /**
     * Fills the grid with three placeholder groups through an adapter built with its flag set to
     * true, standing in while a request runs.
     */
    private void startShimmer() {
        ArrayList<GroupCourses> shimmerList = new ArrayList<>();

        for (int i = 0; i < 3; i++)
            shimmerList.add(new GroupCourses(getContext()));

        CustomGroupsAdapter shimmerAdapter = new CustomGroupsAdapter(getActivity(), shimmerList, true);
        GrdCourses.setAdapter(shimmerAdapter);
    }

    /**
     * Puts back the last grid of real groups built by showGroups, or leaves the grid empty when
     * none has been shown yet.
     */
    private void stopShimmer() {
        if (adapter != null)
            GrdCourses.setAdapter(adapter);
        else
            GrdCourses.setAdapter(null);
    }

    /**
     * Fetches the top-level groups when a connection exists; otherwise it shows a dialog that
     * calls this method again on dismiss, unless the dialog reports that it was cancelled.
     */
    private void GetAllGroups() {
        if (Telvarix.IsConnected(mContext)) {
            startShimmer();

            new GroupsRestService(getActivity()).getAllGroups(new GroupsRestService.GroupCoursesLoader() {
                @Override
                public void success(String message) {

                }

                @Override
                public void onGroupCoursesReady(ArrayList<GroupCourses> groupCourses) {
                    stopShimmer();

                    showGroups(groupCourses);
                }

                @Override
                public void error(int errorCode) {
                    stopShimmer();

                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {

                }
            });
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();

            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel())
                        GetAllGroups();
                }
            });

            notConnectedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // Back hides the dialog instead of dismissing it, so the dismiss
                                // listener and its retry do not run.
                                notConnectedDialog.hide();

                                return true;
                            }

                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Fetches the courses of a group that has no subgroups and opens CourseActivity with them as
     * Gson JSON, the group name as title, and an IsFromGroups extra of 13.
     */
    private void GetGroupCourses(int GroupID, final String GroupName) {
        new CourseRestService(getActivity()).getGroupCourses(GroupID, new CourseRestService.UserCoursesLoader() {
            @Override
            public void success(String message) {

            }

            @Override
            public void onUserCoursesReady(ArrayList<UserCourses> userCourses) {
                stopShimmer();
                // The reply can arrive after the fragment is detached, when there is no activity
                // left to start from.
                if (getActivity() == null)
                    return;

                Gson gson = new Gson();
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                intent.putExtra("dataSet", gson.toJson(userCourses));
                intent.putExtra("title", GroupName);
                intent.putExtra("IsFromGroups", 13);
                startActivity(intent);
            }

            @Override
            public void error(int errorCode) {
                stopShimmer();

                Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }

            @Override
            public void unAuthorized() {

            }
        });
    }

    /**
     * Steps back one level. The top entry is the group now shown, so it is dropped, and the entry
     * beneath is popped too because GetSubGroup pushes it again once its subgroups arrive. For a
     * stack of [A, B], this pops B and A, reports size 0 with A's name, and then GetSubGroup(A)
     * pushes A back and reports size 1.
     */
    private void backClicked() {
        // An empty stack means the top level is already shown, so there is nothing to go back to.
        if (stack == null || stack.isEmpty())
            return;

        stack.pop();
        String title;

        // With a single entry, both pops leave the stack empty, so the top level is reloaded under
        // the root title.
        if (stack.isEmpty()) {
            title = "دوره ها";
            GetAllGroups();
        } else {
            GroupCourses group = stack.pop();
            title = group.Name;
            GetSubGroup(group);
        }

        stackSizeChanged.onStackSizeChanged(stack.size(), title);
    }

    /**
     * Loads a group's subgroups. A null or empty reply means the group is a leaf, so its courses
     * are opened instead, while a non-empty reply pushes the group and shows its children. An
     * error falls back to the top-level groups.
     */
    private void GetSubGroup(final GroupCourses group) {
        startShimmer();

        new GroupsRestService(getActivity()).getSubGroups(group.GroupID, new GroupsRestService.GroupCoursesLoader() {
            @Override
            public void success(String message) {

            }

            @Override
            public void onGroupCoursesReady(ArrayList<GroupCourses> groupCourses) {
                if (getActivity() == null)
                    return;
                if (groupCourses == null || groupCourses.isEmpty())
                    GetGroupCourses(group.GroupID, group.Name);
                else {
                    if (stackSizeChanged == null)
                        return;

                    // The group is pushed only once its children are known, so the stack never
                    // holds a leaf group.
                    stack.push(group);
                    stackSizeChanged.onStackSizeChanged(stack.size(), group.Name);

                    stopShimmer();
                    showGroups(groupCourses);
                }
            }

            @Override
            public void error(int errorCode) {
                stopShimmer();
                if (getActivity() == null)
                    return;
                GetAllGroups();

                Toast.makeText(getActivity(), getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }

            @Override
            public void unAuthorized() {

            }
        });
    }

    /**
     * Replaces the grid with real groups and keeps the adapter in a field, so stopShimmer can put
     * it back after a later load finishes or fails.
     */
    private void showGroups(final ArrayList<GroupCourses> groupCourses) {
        adapter = new CustomGroupsAdapter(getActivity(), groupCourses, false);
        GrdCourses.setAdapter(adapter);

        // The listener captures this list, so a click position indexes these groups while they are
        // shown; a tap on the placeholders of a load under way is ignored.
        GrdCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() != adapter)
                    return;
                GroupCourses group = groupCourses.get(position);

                GetSubGroup(group);
            }
        });
    }

    /**
     * Lets the host move back one level; it does nothing when the top level is shown.
     */
    public void popFromStack() {
        backClicked();
    }

    /**
     * Receives the stack depth and the title for that depth after each push and each backward
     * step.
     */
    public interface StackSizeChanged {
        void onStackSizeChanged(int stackSize, String name);
    }

    public void setOnStackSizeChanged(StackSizeChanged onStackSizeChanged) {
        stackSizeChanged = onStackSizeChanged;
    }
}
