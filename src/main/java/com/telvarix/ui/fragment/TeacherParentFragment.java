/*
 * Base fragment for a teacher list. onCreateView inflates the shared layout and keeps the list and
 * empty-message views. Subclasses fetch the data and pass it to initTeachersList, which either
 * binds an adapter or shows the empty message. The isLoad flag is there for subclasses to record
 * that a fetch has started.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.ui.adapter.CustomTeachersAdapter;
import com.view.TelvarixTextViewBold;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

public class TeacherParentFragment extends Fragment {

    protected Context mContext;
    protected boolean isLoad = false;
    protected RestorableListView LstTeachers;
    protected TelvarixTextViewBold txvEmpty;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_list, container, false);
        // Subclasses use this context for toasts. It is set only here, so it stays null until the
        // view has been created.
        mContext = getActivity().getApplicationContext();
        LstTeachers = v.findViewById(R.id.LstTeachers);
        txvEmpty = v.findViewById(R.id.txvEmpty);
        return v;
    }

    public void ShowEmpty() {
        if (txvEmpty != null) {
            txvEmpty.setVisibility(View.VISIBLE);
            txvEmpty.setText(R.string.no_data_for_display);
        }
    }

    protected void initTeachersList(final ArrayList<Teacher> teachers) {

        // A null list and an empty list both go to ShowEmpty. A tap looks up the teacher by
        // position in the same list the adapter shows and passes that teacher's TeacherID to
        // GetTeacherCourses.
        if (teachers != null && teachers.size() > 0) {

            CustomTeachersAdapter adapter = new CustomTeachersAdapter(getActivity(), teachers);
            LstTeachers.setAdapter(adapter);

            LstTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Teacher.GetTeacherCourses(teachers.get(position).TeacherID, getActivity());
                }
            });
        } else ShowEmpty();

    }
}
