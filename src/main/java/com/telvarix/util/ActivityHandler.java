/*
 * Keeps a process-wide list of named activities so they can all be finished together.
 * addActivities appends an entry, and removeActivity finishes and removes every entry, oldest
 * first.
 */
package com.telvarix.util;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ActivityHandler {

    /**
     * Null until the first addActivities call creates it.
     */
    private static List<Pair<String, Activity>> screenStack = null;

    public ActivityHandler() {
        super();

    }

    public static void addActivities(String activityName, Activity activity) {
        if(ActivityHandler.screenStack == null) {
            ActivityHandler.screenStack = new ArrayList<>();
        }

        if((activity != null)
                && (!ActivityHandler.screenStack.contains(new Pair<>(activityName, activity)))) {
            ActivityHandler.screenStack.add(new Pair<>(activityName, activity));
            Log.d("ActivityAddOrRemove", "Activity " + activityName + " Added");
        }
    }

    public static void removeActivity() {
        if((ActivityHandler.screenStack != null) && (ActivityHandler.screenStack.size() > 0)) {
            int count = ActivityHandler.screenStack.size();
            Log.d("ActivityAddOrRemove", "Activities count: " + count);
            Activity activity = null;
            String activityName = null;
            // The count is taken once and each pass works on index 0. Null activities are never
            // added, so every pass finishes and removes one entry and the list ends empty but
            // still allocated.
            for(int i = 0; i < count; ++i) {
                activity = ActivityHandler.screenStack.get(0).second;
                activityName = ActivityHandler.screenStack.get(0).first;
                if(activity != null) {
                    activity.finish();
                    ActivityHandler.screenStack.remove(0);
                    Log.d("ActivityAddOrRemove", "Activity " + activityName + " Removed");
                }
            }
        }
    }

}
