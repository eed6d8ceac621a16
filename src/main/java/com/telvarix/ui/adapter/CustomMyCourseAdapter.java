/*
 * Turns a list of titled groups of UserCourses into one flat, sectioned list with pinned headers.
 * A flat row position maps to a group and an index within it by walking the groups and summing
 * their sizes, and the group, header and item lookups all use that walk. Rows use one of two
 * layouts, picked by isReport: a course card with status, image and a popup menu, or a report row
 * with two donut charts. Leaving a course from the menu asks for confirmation, calls the REST
 * service, then removes the row and refreshes the list.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.foound.widget.PinnedListViewAdapter;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;

import java.util.List;

/**
 * Overrides the pinned-list base adapter's hooks for row views, section headers and
 * section/position mapping.
 */
public class CustomMyCourseAdapter extends PinnedListViewAdapter {

    /**
     * Stays null when the constructor gets a null context; getAmazingView then binds nothing and
     * returns convertView as it was passed.
     */
    private LayoutInflater inflater;
    /**
     * Each pair holds a section title in first and that section's courses in second. Section order
     * is display order, and the inner lists must allow remove for leaving a course to work.
     */
    private List<Pair<String, List<UserCourses>>> data;
    private Context activity;
    /**
     * Holds the same Context as activity; both names are used below.
     */
    private Context mContext;
    /**
     * Fixed at construction, so every row in one adapter uses the same layout and binding branch.
     */
    private boolean isReport = false;

    public CustomMyCourseAdapter(Context activity, List<Pair<String, List<UserCourses>>> data, boolean isReport) {
        this.activity = activity;
        mContext = activity;
        this.data = data;
        this.isReport=isReport;
        if (activity != null)
            inflater = LayoutInflater.from(activity);
    }

    /**
     * Sums the sizes of all groups. With group sizes [2, 3] the count is 5. Empty groups add
     * nothing and get no rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < this.data.size(); i++) {
            count += this.data.get(i).second.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks the groups, keeping in count the first flat position of the current group. With sizes
     * [2, 3], position 3 misses group 0 (0–1), count becomes 2, and group 1 (2–4) returns its item
     * 3 − 2 = 1.
     */
    @Override
    public UserCourses getItem(int position) {

        int count = 0;
        for (int i = 0; i < this.data.size(); i++) {
            if (position >= count && position < count + this.data.get(i).second.size()) {
                return this.data.get(i).second.get(position - count);
            } else {
                count += this.data.get(i).second.size();
            }
        }
        // Reached for a negative position or one at or past getCount().
        return null;
    }

    /**
     * Uses the same mapping as getItem but removes the item from its group's inner list, which is
     * the caller's list object. The caller must call notifyDataSetChanged afterwards.
     */
    private UserCourses removeItem(int position) {

        int count = 0;
        for (int i = 0; i < this.data.size(); i++) {
            if (position >= count && position < count + this.data.get(i).second.size()) {
                return this.data.get(i).second.remove(position - count);
            } else {
                count += this.data.get(i).second.size();
            }
        }
        return null;
    }

    /**
     * The flag decides whether this row shows its own copy of the section header above the item;
     * when false the header block is hidden.
     */
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        if (displaySectionHeader) {
            view.findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
            TextView header = view.findViewById(R.id.header);
            IconTextView headerIcon = view.findViewById(R.id.headerIcon);
            SetIconHeader(view, position, headerIcon);
            header.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.layoutHeader).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the header icon and colour by comparing the section title with three string resources.
     * Any other title leaves the icon as the reused view last had it.
     */
    private void SetIconHeader(View view, int position, IconTextView headerIcon) {
        if (getSections()[getSectionForPosition(position)].equals(mContext.getResources().getString(R.string.registered_course))) {
            headerIcon.setText(view.getResources().getString(R.string.icon_in_progress));
            headerIcon.setTextColor(view.getResources().getColor(R.color.app_color));
        } else if (getSections()[getSectionForPosition(position)].equals(mContext.getResources().getString(R.string.enroled_course))) {
            headerIcon.setText(view.getResources().getString(R.string.icon_favorite));
            headerIcon.setTextColor(view.getResources().getColor(R.color.orange));
        } else if (getSections()[getSectionForPosition(position)].equals(mContext.getResources().getString(R.string.passed_course))) {
            headerIcon.setText(view.getResources().getString(R.string.icon_done));
            headerIcon.setTextColor(view.getResources().getColor(R.color.grayLight));
        }
    }

    /**
     * Paging requests from the base adapter are ignored; all data comes through the constructor or
     * setData.
     */
    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        // An empty, non-null group list gives no view at all.
        if (data != null && data.size() <= 0) {
            return null;
        }

        if (inflater != null) {
            ViewHolder holder = null;
            // A reused row keeps the layout it was first inflated with. That matches because
            // isReport never changes for this adapter.
            if (convertView == null) {
                if (!isReport)
                    convertView = inflater.inflate(R.layout.my_course_list_item, parent, false);
                else
                    convertView=inflater.inflate(R.layout.report_course_list_item,parent, false);
                holder = new ViewHolder(convertView,mContext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cannot be null here as long as the base adapter asks only for positions below
            // getCount().
            final UserCourses myCourse = this.getItem(position);

            if(!isReport) {
                // Passed and expired courses show the score panel. The check on layoutInProgress
                // means a layout without that block always takes the in-progress branch.
                if (holder.layoutInProgress != null && (myCourse.UserStatus == Telvarix.CourseStatus.Passed.index() || myCourse.UserStatus == Telvarix.CourseStatus.Expired.index())) {
                    holder.txvScore.setText(String.valueOf(myCourse.UserScore));
                    holder.txvScoreTitle.setTextColor(convertView.getResources().getColor(R.color.gray));
                    holder.layoutInProgress.setVisibility(View.GONE);
                    holder.layoutPassed.setVisibility(View.VISIBLE);
                } else {
                    if (holder.layoutInProgress != null)
                        holder.layoutInProgress.setVisibility(View.VISIBLE);
                    holder.layoutPassed.setVisibility(View.GONE);
                    // Rounds to the nearest whole percent: 42.5 shows 43 and 99.6 shows 100. The
                    // exact test for 100 below still fails for 99.6.
                    holder.progressCourse.setProgress(Math.round(myCourse.UserProgress));
                    // The branches are checked in order. A score at or above MinScore means
                    // graduated, whatever the progress. Otherwise a progress of exactly 100 means
                    // completed. Otherwise the sign of Diff chooses on schedule (zero or more) or
                    // behind schedule (negative, shown in red).
                    if (myCourse.UserScore >= myCourse.MinScore) {
                        holder.progressCourse.setFinishedColor(convertView.getResources().getColor(R.color.greenJoined));
                        holder.progressCourse.setTextColor(convertView.getResources().getColor(R.color.violet));
                        holder.itxvProgressStatus.setText(convertView.getResources().getString(R.string.icon_smile));
                        holder.itxvProgressStatus.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                        holder.txvProgressMessage.setText(convertView.getResources().getString(R.string.graduated_course));
                        holder.txvProgressMessage.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                    } else if (myCourse.UserProgress == 100) {
                        holder.progressCourse.setFinishedColor(convertView.getResources().getColor(R.color.greenJoined));
                        holder.progressCourse.setTextColor(convertView.getResources().getColor(R.color.violet));
                        holder.itxvProgressStatus.setText(convertView.getResources().getString(R.string.icon_meh));
                        holder.itxvProgressStatus.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                        holder.txvProgressMessage.setText(convertView.getResources().getString(R.string.completed_course));
                        holder.txvProgressMessage.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                    } else {
                        if (myCourse.UnLimit) {
                            holder.itxvProgressStatus.setVisibility(View.GONE);
                            holder.txvProgressMessage.setVisibility(View.GONE);
                        }
                        if (myCourse.Diff >= 0) {
                            holder.progressCourse.setFinishedColor(convertView.getResources().getColor(R.color.greenJoined));
                            holder.progressCourse.setTextColor(convertView.getResources().getColor(R.color.violet));
                            holder.itxvProgressStatus.setText(convertView.getResources().getString(R.string.icon_smile));
                            holder.itxvProgressStatus.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                            holder.txvProgressMessage.setText(convertView.getResources().getString(R.string.scheduled));
                            holder.txvProgressMessage.setTextColor(convertView.getResources().getColor(R.color.greenJoined));
                        } else {
                            holder.progressCourse.setFinishedColor(convertView.getResources().getColor(R.color.red));
                            holder.progressCourse.setTextColor(convertView.getResources().getColor(R.color.white_bone));
                            holder.itxvProgressStatus.setText(convertView.getResources().getString(R.string.icon_frown));
                            holder.itxvProgressStatus.setTextColor(convertView.getResources().getColor(R.color.red));
                            holder.txvProgressMessage.setText(convertView.getResources().getString(R.string.no_scheduled));
                            holder.txvProgressMessage.setTextColor(convertView.getResources().getColor(R.color.red));
                        }
                    }
                    // Visibility is set on every bind because views are reused. An unlimited
                    // course hides the status icon and message, and any other course shows them
                    // again.
                    if (myCourse.UnLimit) {
                        holder.txvProgressMessage.setVisibility(View.GONE);
                        holder.itxvProgressStatus.setVisibility(View.GONE);
                    } else {
                        holder.txvProgressMessage.setVisibility(View.VISIBLE);
                        holder.itxvProgressStatus.setVisibility(View.VISIBLE);
                    }
                }

                holder.txvCourseTitle.setText(myCourse.Name);

                // The image load is skipped for a null or empty URL, and the recycled row's image
                // and pending load are cleared.
                if (myCourse.getImageURL() != null && !myCourse.getImageURL().equals("")) {
                    Picasso.with(convertView.getContext())
                            .load(myCourse.getImageURL())
                            .placeholder(R.drawable.picasso_loading_animation)
                            .error(R.drawable.no_image)
                            .into(holder.imgCourse);
                } else {
                    Picasso.with(convertView.getContext()).cancelRequest(holder.imgCourse);
                    holder.imgCourse.setImageDrawable(null);
                }
                // The anonymous listener below can only capture an effectively final variable, so
                // the holder is copied.
                final ViewHolder finalHolder = holder;
                // A new listener replaces the old one on each bind. It captures this bind's
                // myCourse and position, which the exit flow later uses to remove the row.
                holder.btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, finalHolder.btnMenu);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only the intro and exit items have actions. The method returns
                                // true for every item, so each click counts as handled.
                                switch (menuItem.getItemId()) {
                                    case R.id.mnuIntro:
                                        GoToIntro(myCourse);
                                        break;
                                    case R.id.mnuExit:
                                        ExitFromCourse(myCourse);
                                        break;
                                }
                                return true;
                            }

                            private void ExitFromCourse(final UserCourses course) {
                                // Without a connection no dialog is shown, only a toast.
                                if (Telvarix.IsConnected(activity)) {
                                    String title = activity.getString(R.string.exit_course);
                                    String message = activity.getString(R.string.exit_enrolled_course_confirm);
                                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity, title, message);
                                    confirmDialog.show();
                                    // The dismiss listener is set after show(). It runs however
                                    // the dialog closes, and getIsCancel() tells a confirmation
                                    // apart from a cancel.
                                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (!confirmDialog.getIsCancel()) {
                                                CourseRestService restService = new CourseRestService(mContext);
                                                // Asks the server to leave the enrolment identified
                                                // by course.EnrolID. One of the callbacks below
                                                // reports the outcome.
                                                restService.leaveCourse(new CourseRestService.LeaveCourseReady() {
                                                    @Override
                                                    public void onLeaveCourseReady(String result) {
                                                        // The result must be a decimal integer string. A
                                                        // value above zero means the server accepted the
                                                        // leave; zero or less only shows a toast.
                                                        if (Integer.valueOf(result) > 0) {
                                                            // The shared Telvarix fields are set before the local
                                                            // record is updated, and they keep these values
                                                            // afterwards.
                                                            Telvarix.SelectedCourse = course.CourseID;
                                                            Telvarix.EnrolID = course.EnrolID;
                                                            // Removes the course from the stored local record
                                                            // using the IDs just placed in the shared fields.
                                                            UserCourses.leaveCourse(mContext, Telvarix.SelectedCourse, Telvarix.EnrolID);
                                                            // Uses the flat position from bind time, which maps
                                                            // to the right item only if the list has not changed
                                                            // since this row was bound.
                                                            removeItem(position);
                                                            notifyDataSetChanged();
                                                        } else {
                                                            // The failure toast shows the same string as the
                                                            // dialog title.
                                                            Toast.makeText(mContext, activity.getResources().getString(R.string.exit_course), Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void success(String courseId) {
                                                    }

                                                    // An authorization failure sends the user to the
                                                    // sign-in screen.
                                                    @Override
                                                    public void unAuthorized() {
                                                        Intent intent = new Intent(mContext, SignInActivity.class);
                                                        mContext.startActivity(intent);
                                                    }

                                                    @Override
                                                    public void error(int type) {
                                                        // Any error type shows the same invalid-data toast,
                                                        // and the row is kept.
                                                        Toast.makeText(mContext, activity.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                                                    }
                                                }, course.EnrolID);
                                            }
                                        }
                                    });

                                } else {
                                    Toast.makeText(mContext, activity.getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        popup.show();

                    }

                    // Serializes the whole course object to JSON with Gson and passes it to the
                    // preview screen under the key "Course". The JSON is also written to the debug
                    // log.
                    private void GoToIntro(UserCourses myCourse) {
                        String courseJson = new Gson().toJson(myCourse);
                        Intent intent = new Intent(activity, CoursePreviewActivity.class);
                        intent.putExtra("Course", courseJson);
                        Log.d("TAG", courseJson);
                        activity.startActivity(intent);
                    }
                });

            }else{
                // Report rows show the title, the group name and two donut charts. Progress and
                // score are rounded to whole numbers the same way as in the course card.
                holder.txvCourseTitle.setText(myCourse.Name);
                holder.txvGroupTitle.setText(myCourse.GroupName);
                holder.progress.setProgress(Math.round(myCourse.UserProgress));
                holder.score.setProgress(Math.round(myCourse.UserScore));
            }
        }

        return convertView;
    }

    /**
     * Fills the floating header that stays pinned at the top with the icon and title of the
     * section that holds this position. The alpha value fades its text.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        IconTextView headerIcon = header.findViewById(R.id.headerIcon);
        SetIconHeader(header, position, headerIcon);
        TextView headerView = header.findViewById(R.id.header);
        String title = getSections()[getSectionForPosition(position)];
        // Puts alpha into the top byte of an ARGB colour whose RGB part is fixed at 0x214193. With
        // alpha 255 the colour is 0xFF214193, and with alpha 0 the text is fully transparent.
        // Alpha must stay within 0–255, because higher bits are shifted out of the int.
        int bcolor = alpha << 24 | (0x214193);
        headerView.setTextColor(bcolor);
        headerView.setText(title, TextView.BufferType.NORMAL);
    }

    /**
     * Returns the flat position of the first row in a section. Out-of-range sections are clamped
     * first: with sizes [2, 3], section 1 gives 2, and section 5 becomes 1 and also gives 2.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0) section = 0;
        if (section >= data.size()) section = data.size() - 1;
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (section == i) {
                return count;
            }
            count += data.get(i).second.size();
        }
        // Reached only with no groups, when the clamped section is −1 and the loop never runs.
        return 0;
    }

    /**
     * The inverse of getPositionForSection, using the same size walk as getItem. With sizes [2,
     * 3], positions 0–1 give 0 and 2–4 give 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (position >= count && position < count + data.get(i).second.size()) {
                return i;
            } else {
                count += data.get(i).second.size();
            }
        }
        // Positions outside every group give −1, so callers that index getSections() with the
        // result need a valid position.
        return -1;
    }

    /**
     * Builds a new array on every call, one title per group in list order, including groups with
     * no rows.
     */
    @Override
    public String[] getSections() {
        String[] sections = new String[this.data.size()];
        for (int i = 0; i < this.data.size(); i++) {
            sections[i] = this.data.get(i).first;
        }
        return sections;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<Pair<String, List<UserCourses>>> data) {
        this.data = data;
    }

    /**
     * Caches the views of one inflated row so that reused rows skip the lookups. Views missing
     * from the chosen layout stay null, which is why the binding code checks some of them.
     */
    public static class ViewHolder {

        public ImageView imgCourse;
        TextView txvCourseTitle;
        LinearLayout layoutInProgress;
        CircleProgress progressCourse;
        TextView txvProgressMessage;
        IconTextView itxvProgressStatus;
        RelativeLayout layoutPassed;
        TextView txvScore;
        TextView txvScoreTitle;
        private IconTextView btnMenu;
        public DonutProgress progress;
        public DonutProgress score;
        TextView txvGroupTitle;

        /**
         * Looks up every ID from both layouts. Each layout fills only its own subset and leaves
         * the other fields null.
         */
        public ViewHolder(View view, Context context) {
            txvCourseTitle = view.findViewById(R.id.txvCourseTitle);
            layoutInProgress = view.findViewById(R.id.layoutInProgress);
            txvProgressMessage = view.findViewById(R.id.txvProgressMessage);
            itxvProgressStatus = view.findViewById(R.id.itxvProgressStatus);
            layoutPassed = view.findViewById(R.id.layoutPassed);
            imgCourse = view.findViewById(R.id.imgCourse);
            txvScore = view.findViewById(R.id.txvScore);
            txvScoreTitle = view.findViewById(R.id.txvScoreTitle);
            progressCourse = view.findViewById(R.id.progressCourse);
            // Loads the font from the app's assets for each progress view found, once per new
            // holder, so rows created again reload the font.
            if (progressCourse != null)
                progressCourse.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/iransfm.ttf"));
            btnMenu = view.findViewById(R.id.btnMenu);
            progress = view.findViewById(R.id.progress);
            score = view.findViewById(R.id.score);
            if (progress != null)
                progress.setTextTypeface(Typeface.createFromAsset(context.getAssets(), "font/iransfm.ttf"));
            if (score != null)
                score.setTextTypeface(Typeface.createFromAsset(context.getAssets(), "font/iransfm.ttf"));
            txvGroupTitle = view.findViewById(R.id.txvGroupTitle);
        }
    }
}
