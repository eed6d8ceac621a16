/*
 * Lists one session's contents, read from the local database for the current enrolment, or the
 * user's downloaded items when the host intent carries the "myDownload" flag. A row click is
 * sorted by content type. A video plays from its local file, or is streamed from its URL, in a
 * player started for a result. A file or exercise is opened, or first downloaded with Ion. An exam
 * starts only after at most one stored attempt, and a point item opens its own screen. Unpaid,
 * non-free content instead offers enrolment through a payment screen. The shared
 * listUserCourseContent, IsPay and the static Telvarix flags link loading, clicks and the reloads
 * done in onStart.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.model.user.UserExam;
import com.telvarix.ui.activities.ExamActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.PointActivity;
import com.telvarix.ui.activities.VideoPlayerActivity;
import com.telvarix.ui.adapter.CustomCourseContentAdapter;
import com.telvarix.ui.adapter.CustomMyDownloadAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.telvarix.util.FileManager;
import com.telvarix.util.MyStorage;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.view.TelvarixTextViewRegular;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;
import com.view.widget.RestorableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseContentFragment extends Fragment {
    /**
     * Set only by GetFromDB; stays null in downloads mode or when the session has no contents.
     */
    private CustomCourseContentAdapter courseContentAdapter;
    /**
     * Set only by GetMyDownload; stays null in session mode or when nothing is downloaded.
     */
    private CustomMyDownloadAdapter myDownloadAdapter;

    private RestorableListView LstSessionRoutine;
    /**
     * Replaced on every load; click positions index straight into it, so its order must match the
     * adapter's rows.
     */
    private ArrayList<UserCourseContent> listUserCourseContent;
    private Context mContext;
    /**
     * Whether the enrolment is paid; forced true in downloads mode. It gates clicks on non-free
     * rows and turns prerequisite checks on.
     */
    private boolean IsPay = false;
    /**
     * Request code for the video player; 200 is used for the payment screen.
     */
    private static final int videoResult = 13;
    private TelvarixTextViewRegular noCourseText;

    public CourseContentFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_routine,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() == null)
            return;

        // get context
        mContext = getActivity().getApplicationContext();

        // binding listview
        LstSessionRoutine = getActivity().findViewById(R.id.LstSessionRoutine);

        noCourseText = getActivity().findViewById(R.id.no_course_text);

        // Clearing the flag after the first load keeps onStart, which runs after
        // onActivityCreated, from loading the same data again.
        GetCourseContent();

        // reset the changed flag
        Telvarix.Changed = false;

        LstSessionRoutine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // The row's model is taken from the list by position, not from the adapter.
                final UserCourseContent content = listUserCourseContent
                        .get(position);

                if (view == null) {
                    Toast.makeText(mContext,
                            "پخش خودکار ویدئو با خطا مواجه شد.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Row widgets passed on to DownloadFileByURL so that download progress shows
                // inside the clicked row.
                final ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.progressDownload);
                final IconTextView itxvStartDownload = (IconTextView) view
                        .findViewById(R.id.itxvStartDownload);

                // Free content is usable without payment, but then GetPrerequisite returns -1
                // because IsPay is false, so no prerequisite is enforced.
                if (IsPay || content.IsFree) {
                    // check is prerequisite
                    int pre = GetPrerequisite(listUserCourseContent, content);
                    // pre is the index of an unpassed prerequisite row; the session adapter
                    // highlights that row.
                    if (pre != -1) {

                        // the downloads list has no such highlight; its toast alone tells
                        if (courseContentAdapter != null) {
                            courseContentAdapter.prerequisiteContent = pre;
                            courseContentAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(mContext,
                                getActivity()
                                        .getResources()
                                        .getString(
                                                R.string.prerequisite_routine_session),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // play media file
                    if (content.Type == Telvarix.ContentType.Video.index()) {
                        // A null or empty URL is refused before any local-file lookup.
                        String Url = content.getURL();

                        if (Url == null || Url.equals("")) {
                            Toast.makeText(mContext,
                                    getResources().getString(
                                            R.string.invalid_path),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Takes the last path segment, then everything from its first dot. For
                        // example, ".../v/intro.part.mp4" gives ".part.mp4"; a segment without a
                        // dot gives "".
                        String ext = content.getURL().substring(
                                content.getURL().lastIndexOf("/"));
                        ext = ext.contains(".") ? ext.substring(ext.indexOf(".")) : "";


                        // The same name serves as the local file name under the session content
                        // path and as the key for pending downloads.
                        String fileName = Telvarix.CreateFileName(
                                content.ContentID, content.Type,
                                content.CourseID, content.Session);
                        String path = Utils.GetSessionContentPath() + fileName;

                        // start for video player activity
                        Intent startIntent;
                        // If the adapter's selectedIds already holds this file name, nothing plays
                        // and the user is asked to wait.
                        if (CustomCourseContentAdapter.selectedIds
                                .containsKey(fileName)) {
                            Toast.makeText(
                                    mContext,
                                    getResources()
                                            .getString(
                                                    R.string.waiting_to_complete_download),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (MyStorage.CheckSDCardStatus()) {
                            // The file on disk and the stored Downloaded flag are reconciled. If
                            // the file is present but not flagged, it is only flagged and saved,
                            // and control falls through to streaming. If it is present and
                            // flagged, it plays locally. If it is absent but flagged, the flag is
                            // cleared and the row refreshed.
                            if (MyStorage.IsExists(path, mContext)) {
                                if (!content.Downloaded) {
                                    content.mContext = mContext;
                                    content.Downloaded = true;
                                    content.UpdateDownloaded();
                                } else {

                                    startIntent = new Intent(
                                            getActivity(),
                                            VideoPlayerActivity.class);
                                    // A local file goes to the player as an absolute path under
                                    // "Path"; the streaming branch below uses "URL" instead.
                                    startIntent
                                            .putExtra(
                                                    "Path",
                                                    MyStorage
                                                            .getAbsolutePath(
                                                                    path,
                                                                    mContext));

                                    // setup value in bundle for next activity.
                                    startIntent.putExtra("ContentID",
                                            content.ContentID);
                                    startIntent.putExtra("CourseContentID",
                                            content.CourseConentID);
                                    // The player's result returns a "Position", which
                                    // onActivityResult uses to pick the row to play next.
                                    startIntent.putExtra("Position", position);
                                    startIntent.putExtra("Passed",
                                            content.Passed);
                                    // begin activity
                                    startActivityForResult(startIntent,
                                            videoResult);

                                    return;
                                }
                            } else {
                                if (content.Downloaded) {
                                    content.mContext = mContext;
                                    content.Downloaded = false;
                                    content.UpdateDownloaded();
                                    if (courseContentAdapter != null) {
                                        courseContentAdapter.data.get(position).Downloaded = false;
                                        courseContentAdapter
                                                .notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        if (!Telvarix.IsConnected(getActivity())) {
                            Toast.makeText(
                                    mContext,
                                    getString(R.string.connect_to_network),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (content.getURL() == null) {

                            GetCourseContent();

                            return;
                        }

                        // Streaming needs a network connection, which was checked above.
                        startIntent = new Intent(getActivity(),
                                VideoPlayerActivity.class);
                        // setup value in bundle for next activity.
                        startIntent.putExtra("URL", content.getURL());
                        startIntent.putExtra("ContentID", content.ContentID);
                        startIntent.putExtra("CourseContentID",
                                content.CourseConentID);
                        startIntent.putExtra("Position", position);
                        startIntent.putExtra("Passed", content.Passed);
                        // begin activity
                        startActivityForResult(startIntent, videoResult);

                    } else if (content.Type == Telvarix.ContentType.File.index()) {
                        // Logs the whole content model as JSON under the tag "TAG".
                        Log.d("TAG", new Gson().toJson(content));

                        if (content.getURL() == null) {
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.invalid_path),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        DownloadFileByURL(progress, itxvStartDownload, content);

                    } else if (content.Type == Telvarix.ContentType.Exam.index()) {
                        // The exam record is built from the global enrolment, user, course and
                        // session and dated today, and is used here only to count earlier
                        // attempts.
                        UserExam exam = new UserExam(mContext);
                        exam.EnrolID = Telvarix.EnrolID;
                        exam.ExamID = content.ContentID;
                        exam.UserID = Telvarix.UserID;
                        exam.CourseID = Telvarix.SelectedCourse;
                        exam.Session = Telvarix.SelectedSession;
                        exam.ExamDate = Calender.GetCurrentDate();
                        // The stored attempts for this exam. A null result counts as zero.
                        List<UserExam> attempts = exam
                                .GetUserExam(content.ContentID);
                        int count = 0;
                        if (attempts != null)
                            count = attempts.size();

                        // With 0 or 1 stored attempts the exam opens. With 2 or more nothing is
                        // launched, and only a missing connection is reported.
                        if (count <= 1) {

                            Intent startIntent = new Intent(getActivity(),
                                    ExamActivity.class);
                            // setup value in bundle for next activity.
                            startIntent.putExtra("ExamID", content.ContentID);
                            startIntent.putExtra("CourseContentID",
                                    content.CourseConentID);
                            startIntent.putExtra("Passed", content.Passed);
                            startIntent.putExtra("Score", content.Score);
                            startIntent.putExtra("Title", content.Title);
                            startActivity(startIntent);
                        } else {
                            if (!Telvarix.IsConnected(getActivity())) {
                                Toast.makeText(
                                        mContext,
                                        getString(R.string.connect_to_network),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                        }

                    } else if (content.Type == Telvarix.ContentType.Point.index()) {
                        // A point item only needs its id and passed state; it needs no URL,
                        // connection or download.
                        Intent startIntent = new Intent(getActivity(),
                                PointActivity.class);
                        // setup value in bundle for next activity.
                        startIntent.putExtra("ContentID", content.ContentID);
                        startIntent.putExtra("Passed", content.Passed);
                        startActivity(startIntent);
                    }
                    else if (content.Type == Telvarix.ContentType.Exercise.index()) {

                        // Exercises take the same open-or-download path as files, but
                        // SetDownloaded marks only files as passed.
                        if (content.getURL() == null) {
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.invalid_path),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        DownloadFileByURL(progress, itxvStartDownload, content);

                    }

                } else {
                    // view enrollment dialog
                    ShowEnrollmentDialog();
                }

            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Payment result. On success the global Changed flag is set for any screen that checks it
        // in onStart, and the host activity closes.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // payment done
                Telvarix.Changed = true;

                if (getActivity() != null)
                    getActivity().finish();
            }

            return;
        }
        if (requestCode == videoResult) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check, so a RESULT_OK from the player must carry an
                // intent.
                final int position = data.getIntExtra("Position", -1);
                // A position equal to the list size lies one past the last row, so nothing
                // follows. For example, with 5 rows a returned 5 stops here, while 3 selects and
                // plays row 3.
                if (position >= 0) {

                    // check position(last content)
                    if (listUserCourseContent.size() == position)
                        return;

                    // position
                    LstSessionRoutine.setSelection(position);

                    // show message
                    Toast.makeText(
                            mContext,
                            "در حال پخش  "
                                    + listUserCourseContent.get(position).Title,
                            Toast.LENGTH_LONG).show();

                    // Let's make performItemClick happen on the next cycle
                    Handler handler = new Handler();
                    // Posting defers the simulated click by one message-loop cycle, after
                    // setSelection has been handled. performItemClick then calls the click
                    // listener above, passing the list view itself as the row view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // play clicked next item
                            LstSessionRoutine
                                    .performItemClick(
                                            LstSessionRoutine,
                                            position,
                                            LstSessionRoutine.getAdapter()
                                                    .getItemId(
                                                            position));
                        }
                    });

                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads after a change flagged elsewhere, such as a payment, and re-reads the paid state
        // first so the new rows and click checks use it.
        if (Telvarix.Changed) {
            UserCourses userCourses = new UserCourses(mContext);
            IsPay = userCourses.GetUserCoursePay(Telvarix.EnrolID);

            UpdateData();
        }

    }

    /**
     * Reuses the adapter built by GetMyDownload or GetFromDB and only swaps its data; when the
     * first load listed nothing and so made no adapter, it loads afresh. It returns early without
     * an activity or without intent extras.
     */
    private void UpdateData() {

        if(getActivity() == null)
            return;

        if (getActivity().getIntent().getExtras() == null)
            return;

        // With no adapter from the first load, the list was empty or hidden, so a full load is
        // needed to create an adapter and show the list.
        if (courseContentAdapter == null && myDownloadAdapter == null) {
            GetCourseContent();
            return;
        }

        // The mode is read again from the intent, so it matches the one that chose the adapter,
        // and the matching adapter is the one that is non-null.
        boolean myDownload = getActivity().getIntent().getExtras().getBoolean("myDownload",false);
        if(myDownload)
        {
            UserCourseContent userCourseContent = new UserCourseContent(mContext);
            listUserCourseContent = userCourseContent.GetMyDownloaded(Telvarix.UserID);
            myDownloadAdapter.setListData(listUserCourseContent);
            myDownloadAdapter.notifyDataSetChanged();

        }
        else
        {
            UserCourseContent userCourseContent = new UserCourseContent(mContext);
            listUserCourseContent = userCourseContent.GetCourseConent(Telvarix.EnrolID,
                    Telvarix.SelectedSession);
            courseContentAdapter.setListData(listUserCourseContent);
            courseContentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Only a confirmed dialog leads on. It must pass a connection check, then PaymentActivity
     * opens with the course name taken from the "Course" extra, for request 200.
     */
    protected void ShowEnrollmentDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                getString(R.string.enrollment),
                getString(R.string.enrollment_message));
        confirmDialog.show();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // getIsCancel tells a confirm apart from a cancel, since both end in dismissal.
                if (!confirmDialog.getIsCancel()) {
                    if (!(Telvarix.IsConnected(getActivity()))) {
                        Toast.makeText(
                                mContext,
                                getResources().getString(
                                        R.string.connect_to_network),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    String courseName = getActivity().getIntent().getExtras()
                            .getString("Course");

                    Intent startIntent = new Intent(getActivity(),
                            PaymentActivity.class);
                    // setup value in bundle for next activity.
                    startIntent.putExtra("Course", courseName);
                    // begin activity
                    startActivityForResult(startIntent, 200);

                } else {
                    confirmDialog.hide();
                }

            }
        });

    }

    /**
     * Chooses the source from the "myDownload" extra, which defaults to false. getExtras() is used
     * directly, so the host intent must carry extras.
     */
    public void GetCourseContent() {

        boolean myDownload = getActivity().getIntent().getExtras().getBoolean("myDownload",false);
        if(myDownload)
            GetMyDownload();
        else
            GetFromDB();

    }


    private void GetFromDB() {

        UserCourseContent userCourseContent = new UserCourseContent(mContext);

        // Contents come from the global enrolment id and the selected session, so those globals
        // must be set before this fragment loads.
        listUserCourseContent = userCourseContent.GetCourseConent(Telvarix.EnrolID,
                Telvarix.SelectedSession);

        UserCourses courses = new UserCourses(mContext);
        IsPay = courses.GetUserCoursePay(Telvarix.EnrolID);

        // check null
        if (listUserCourseContent == null || listUserCourseContent.size() <= 0) {

            // An empty session shows a toast and hides the list without creating an adapter;
            // noCourseText is left as it is in this mode.
            Toast.makeText(mContext,
                    getActivity().getResources().getString(R.string.no_routine_session),
                    Toast.LENGTH_LONG).show();
            LstSessionRoutine.setVisibility(View.GONE);
            return;
        }

        // create adapter
        courseContentAdapter = new CustomCourseContentAdapter(getActivity(),
                listUserCourseContent, IsPay);
        // fill list
        LstSessionRoutine.setAdapter(courseContentAdapter);
        LstSessionRoutine.setVisibility(View.VISIBLE);

    }

    private void GetMyDownload() {

        UserCourseContent userCourseContent = new UserCourseContent(mContext);

        listUserCourseContent = userCourseContent.GetMyDownloaded(Telvarix.UserID);

        // Downloaded items are treated as paid, so every row passes the payment gate and
        // prerequisites are still checked.
        IsPay = true;

        // check null
        if (listUserCourseContent == null || listUserCourseContent.size() <= 0) {
            // Nothing downloaded shows the empty-state text in place of the list, and no adapter
            // is created.
            if(noCourseText != null)
                noCourseText.setVisibility(View.VISIBLE);
            LstSessionRoutine.setVisibility(View.GONE);
            return;
        }

        // create adapter
        myDownloadAdapter = new CustomMyDownloadAdapter(getActivity(),
                listUserCourseContent, IsPay);
        // fill list
        LstSessionRoutine.setAdapter(myDownloadAdapter);
        LstSessionRoutine.setVisibility(View.VISIBLE);
        noCourseText.setVisibility(View.GONE);

    }

    // check prerequisite
    private int GetPrerequisite(ArrayList<UserCourseContent> listUserCourseContent,
                                UserCourseContent currentContent) {

        // Returns -1 when there is no prerequisite (id 0), when unpaid, when the prerequisite is
        // not in this list, or when it has passed. For example, with PrerequisiteID 7 and row 2
        // having ID 7 and Passed false, it returns 2.
        int pre = -1;
        // prerequisite
        if (currentContent.PrerequisiteID == 0 || IsPay == false)
            return pre;

        for (int i = 0; i < listUserCourseContent.size(); i++) {
            if (listUserCourseContent.get(i).ID == currentContent.PrerequisiteID) {
                if (listUserCourseContent.get(i).Passed == false)
                    return i;
            }
        }

        return pre;
    }

    private void DownloadFileByURL(final ProgressBar progress,
                                   final IconTextView itxvStartDownload,
                                   final UserCourseContent courseContent) {

        String fileName, path, filepath;
        Intent startIntent;

        // The extension is derived as in the click handler; here it is used only to look up a MIME
        // type.
        String ext = courseContent.getURL().substring(
                courseContent.getURL().lastIndexOf("/"));
        ext = ext.contains(".") ? ext.substring(ext.indexOf(".")) : "";

        fileName = Telvarix.CreateFileName(courseContent.ContentID,
                courseContent.Type, courseContent.CourseID,
                courseContent.Session);
        path = Utils.GetSessionContentPath();
        // The local copy is stored under the generated name with no extension.
        filepath = path + fileName;

        // A download already in progress for this name is not started twice.
        if (CustomCourseContentAdapter.selectedIds.containsKey(fileName)) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.waiting_to_complete_download),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (MyStorage.CheckSDCardStatus()) {
            if (MyStorage.IsExists(filepath, mContext)) {
                // file view with intent ...
                String mimeType = FileManager
                        .getMimeType(filepath + ext);
                // The MIME type comes from the path plus the URL's extension. For example, a URL
                // ending "notes.pdf" gives ".pdf" for the lookup, while the file opened keeps its
                // bare name.
                startIntent = FileManager.openFile(filepath,
                        mimeType, mContext);

                startActivity(startIntent);
                // Opening an existing but unflagged file also records it as downloaded; for a file
                // item this marks it passed too.
                if (!courseContent.Downloaded) {
                    SetDownloaded(courseContent);
                }
                return;
            }
        }
        // prepare for download
        if (!Telvarix.IsConnected(mContext)) {
            // Only a fresh download needs the network; an existing local copy opens offline.
            Toast.makeText(
                    mContext,
                    getResources().getString(R.string.connect_to_network),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The target directory is created before Ion writes the file to the absolute path.
        File downloadFile = new File(MyStorage.getAbsolutePath(
                filepath, mContext));
        MyStorage.MakeDirectory(path, mContext);

        // The row's download icon gives way to its progress bar, and Ion updates that bar while it
        // writes the response to the file, bypassing its cache.
        progress.setVisibility(View.VISIBLE);
        itxvStartDownload.setVisibility(View.GONE);
        Ion.with(mContext).load(courseContent.getURL()).progressBar(progress).noCache().write(downloadFile)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // The progress bar is hidden on both outcomes. On error the original icon
                        // comes back; on success it becomes a check mark.
                        progress.setVisibility(View.GONE);

                        if (e != null) {
                            Toast.makeText(mContext,
                                    "خطا در دانلود فایل", Toast.LENGTH_LONG).show();
                            itxvStartDownload.setVisibility(View.VISIBLE);
                            return;
                        }

                        // the application context: the user may have left this screen meanwhile
                        itxvStartDownload.setText(mContext
                                .getString(R.string.icon_check));
                        itxvStartDownload.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext,
                                "فایل با موفقیت دانلود شد", Toast.LENGTH_LONG).show();
                        // Persisting happens only after a completed write, so a failed download
                        // leaves Downloaded unchanged.
                        SetDownloaded(courseContent);

                    }
                });

    }

    /**
     * Saves the Downloaded flag. A file item is also saved as passed with a score of 100, while
     * exercises and others are only flagged.
     */
    private void SetDownloaded(UserCourseContent content) {

        content.Downloaded = true;
        content.mContext = mContext;
        content.UpdateDownloaded();

        // set pass for file
        if (content.Type == Telvarix.ContentType.File.index()) {
            content.Passed = true;
            content.Score = 100F;
            content.PassedContent();
        }

        // Only the session-mode adapter is refreshed here.
        if (courseContentAdapter != null)
            courseContentAdapter.notifyDataSetChanged();

    }

}
