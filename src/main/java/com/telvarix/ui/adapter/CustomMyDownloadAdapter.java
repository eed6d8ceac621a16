/*
 * Fills a list with a user's course contents, one row per item. Each row shows the item's type,
 * title, score and pass state, and whether it is locked, unpaid, downloadable, downloading or
 * already on disk. Tapping the download area does one of two things: it starts an Ion download of
 * the content URL into the session content folder, or, when the file already exists, it opens the
 * file in the video player or through a file intent. Running downloads are tracked in three static
 * tables keyed by the name from Telvarix.CreateFileName, so they outlive one adapter instance, and
 * a rebuilt row can reattach its progress handler and cancel button. Progress at 100 percent marks
 * the item as downloaded, and the completion or failure callback takes the entry out of the
 * tables.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.ui.activities.VideoPlayerActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.FileManager;
import com.telvarix.util.MyStorage;
import com.telvarix.util.Utils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class CustomMyDownloadAdapter extends BaseAdapter {

    /**
     * The items shown. getView, progressUpdate and GetPrerequisite all index into this list, and
     * progressUpdate uses the position recorded when a download started, so the list must keep its
     * order while downloads run.
     */
    public ArrayList<UserCourseContent> data;
    public Resources res;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Set only when getView inflates a new row, from that row's context. It stays null until a row
     * has been inflated, and the toast, dialog, delete and download paths all use it.
     */
    private Context mContext;
    /**
     * Key is the name from Telvarix.CreateFileName and value is the list position recorded when the
     * download started. Its size is the number of running downloads, which the click handler caps
     * at 3.
     */
    private static Hashtable<String, Integer> selectedIds = new Hashtable<>(); // hashmap hold file name and list position.
    /**
     * Overwritten on every getView call. Listeners created in getView read this field when they
     * fire, so they get the row built last. They use it only for resources and as the view passed
     * to progressUpdate.
     */
    private View itemView;
    /**
     * Request builder of the most recently started download. Each one is also stored in
     * progressloading under its file name.
     */
    private Builders.Any.B progressItem;
    /**
     * True when the user has paid. Together with an item's IsFree it decides whether the row can
     * be used, and GetPrerequisite locks items only when it is true.
     */
    private boolean IsPay;
    /**
     * One flag shared by all downloads. cancelDownload sets it so that the failure callback of the
     * cancelled download leaves the tables alone, and that callback clears it again.
     */
    private static boolean isManualCancel = false;
    /**
     * The future is what cancelDownload needs to stop a transfer, so an entry must exist here for
     * the cancel button to do anything.
     */
    private static Hashtable<String, Future<File>> downloading = new Hashtable<>(); // hashmap hold file name and running download.
    /**
     * Request builders by file name, kept so that a row bound later can attach a progress handler
     * tied to its own holder.
     */
    private static Hashtable<String, Builders.Any.B> progressloading = new Hashtable<>();
    /**
     * Position to paint orange on the next bind. getView puts it back to -1 after painting it, so
     * the highlight shows once, and -1 matches no row.
     */
    private int prerequisiteContent = -1;

    /**
     * The list is stored as given. With a null activity no inflater is made, and getView then
     * hands back convertView untouched.
     */
    public CustomMyDownloadAdapter(Activity activity, ArrayList<UserCourseContent> d, boolean IsPay) {
        this.activity = activity;
        data = d;
        this.IsPay = IsPay;

        if (activity != null) {
            inflater = (LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);
        }
    }

    /*************
     * Set data collection
     *************/
    public void setListData(ArrayList<UserCourseContent> data) {
        // Does not notify the list, so the caller must call notifyDataSetChanged for the rows to
        // change.
        this.data = data;
    }

    /********
     * What is the size of Passed ArrayList?
     ************/
    public int getCount() {
        // An empty list still reports one row. For example, 0 items gives 1 and 5 items gives 5.
        // For the empty row getView inflates a row and binds nothing, and getItem returns null.
        return data.size() <= 0 ? 1 : data.size();
    }

    public Object getItem(int position) {
        return data.size() > 0 ? data.get(position) : null;
    }

    public ArrayList<UserCourseContent> getData()
    {
        return this.data;
    }

    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        itemView = convertView;
        ViewHolder holder;

        // Check Service is Available or not
        if (inflater != null) {

            if (convertView == null) {

                itemView = inflater.inflate(R.layout.my_download_list_item, parent, false);

                // The only place mContext is set.
                mContext = itemView.getContext();
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            } else
                holder = (ViewHolder) itemView.getTag();

            // Skips binding for the single placeholder row shown when the list is empty.
            if (data.size() > 0) {

                final UserCourseContent currentObject = data.get(position);
                // Key into selectedIds, downloading and progressloading. It is built the same way
                // as CreatedFileName in the click handler, so a rebound row finds the download its
                // item started.
                final String contentName = Telvarix.CreateFileName(currentObject.ContentID, currentObject.Type, currentObject.CourseID, currentObject.Session);
                // Builds text such as "Name / <session label> 3" using the app's locale.
                holder.courseInfo.setText(String.format(Utils.locale,"%s / %s %d", currentObject.CourseName,itemView.getResources().getString(R.string.course_no_session), currentObject.Session));
                if (currentObject.Type == Telvarix.ContentType.Video.index()) {
                    // For videos, a non-zero score shows the icon view and hides the number. For
                    // other types the block below always shows the number.
                    if (currentObject.Score != 0) {
                        holder.itxvScore.setVisibility(View.VISIBLE);
                        holder.txvScore.setVisibility(View.GONE);
                    } else {
                        holder.txvScore.setVisibility(View.VISIBLE);
                        holder.itxvScore.setVisibility(View.GONE);
                    }
                    holder.txvContentType.setText(itemView.getResources().getString(R.string.film));
                }
                else if (currentObject.Type == Telvarix.ContentType.Exam.index()) {
                    holder.txvContentType.setText(itemView.getResources().getString(R.string.exam));
                }
                else if (currentObject.Type == Telvarix.ContentType.File.index()) {
                    holder.txvContentType.setText(itemView.getResources().getString(R.string.file));
                }
                else if (currentObject.Type == Telvarix.ContentType.Point.index()) {
                    holder.txvContentType.setText(itemView.getResources().getString(R.string.point));
                }
                else if (currentObject.Type == Telvarix.ContentType.Exercise.index()) {
                    holder.txvContentType.setText(itemView.getResources().getString(R.string.exercise));
                }


                if (currentObject.Title != null && !currentObject.Title.equals(""))
                    holder.txvContentTitle.setText(currentObject.Title);

                // IF User Has passed this Content Before.
                if (currentObject.Passed == true) {
                    holder.chkItem.setChecked(true);
                    holder.layoutItem.setBackgroundResource(R.drawable.bg_selector1);
                } else {
                    holder.chkItem.setChecked(false);
                }

                // We just Display Score IF Content Type is not Video.
                if (currentObject.Type != Telvarix.ContentType.Video.index()) {
                    holder.itxvScore.setVisibility(View.GONE);
                    holder.txvScore.setVisibility(View.VISIBLE);
                }

                // IF Score has Value, so Displays its value
                if (currentObject.Score != 0)
                    holder.txvScore.setText(String.format(Utils.locale,"%%%s", String.valueOf(Math.round(currentObject.Score))));
                else
                    holder.txvScore.setText("-");

                // User Payed or Content is free
                if (IsPay || currentObject.IsFree) {
                    // Reached when the user has paid or the item is free. Otherwise the branch
                    // further down shows the payment icon and hides the download area.
                    holder.imgPayment.setVisibility(View.GONE);

                    // A locked item gets a grey background, no download area and the lock icon,
                    // whatever its download state.
                    if (GetPrerequisite(data, currentObject)) {
                        holder.imgPayment.setVisibility(View.GONE);
                        itemView.setBackgroundColor(Color.parseColor("#cccccc"));
                        holder.layoutDownloadFile.setVisibility(View.GONE); // Hide Button
                        holder.txvLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.txvLock.setVisibility(View.GONE);
                        // We Display Download Button if content has Set Download
                        if (currentObject.IsDownloadable) {
                            // Check this File is Downloading right now,so User Can't Download this File Again
                            if (selectedIds.containsKey(contentName)) {
                                // A download for this file is still running, possibly one started
                                // from another row view. Both tables were filled together when it
                                // started, so the stored builder exists here and gets a progress
                                // handler bound to this row's holder.
                                holder.itxvStartDownload.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                                progressloading.get(contentName).progressHandler(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        // Passes the position recorded when the download started,
                                        // not this row's position.
                                        progressUpdate(holder, itemView, downloaded, total, selectedIds.get(contentName));
                                    }
                                });
                                holder.itxvCancelDownload.setVisibility(View.VISIBLE);

                                holder.itxvCancelDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        cancelDownload(holder, v, contentName);
                                    }
                                });
                            } else {
                                holder.itxvStartDownload.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                                holder.itxvCancelDownload.setVisibility(View.GONE);

                            }

                            // Check IF File is Downloaded, we change Download Icon to Open.
                            if (currentObject.Downloaded == true) {
                                // A downloaded file swaps the download icon for an open-folder
                                // icon and shows the delete button.
                                holder.itxvStartDownload.setText(itemView.getResources().getString(R.string.icon_folder_open));
                                holder.itxvDelete.setVisibility(View.VISIBLE);
                                holder.itxvDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        final ConfirmDialog confirmDelete = new ConfirmDialog(activity, itemView.getResources().getString(R.string.confirm_delete_title), itemView.getResources().getString(R.string.confirm_delete_message));
                                        confirmDelete.show();
                                        confirmDelete.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                                // Only a dismiss that the dialog reports as not
                                                // cancelled deletes the file and resets the row.
                                                if (confirmDelete.getIsCancel() == false) {

                                                    // The item is handed the context before each
                                                    // DeleteFile or UpdateDownloaded call in this
                                                    // adapter.
                                                    currentObject.mContext = mContext;
                                                    currentObject.DeleteFile(currentObject);
                                                    holder.itxvStartDownload.setText(itemView.getResources().getString(R.string.icon_download_storage));
                                                    holder.itxvDelete.setVisibility(View.GONE);
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });

                            } else {
                                holder.itxvStartDownload.setText(itemView.getResources().getString(R.string.icon_download_storage));
                                holder.itxvDelete.setVisibility(View.GONE);
                                holder.txvLock.setVisibility(View.GONE);

                            }

                            holder.layoutDownloadFile.setVisibility(View.VISIBLE); // Display Button
                            holder.layoutDownloadFile.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // Every tap needs a connection, even one that would only open
                                    // a file already on disk.
                                    if (!Telvarix.IsConnected(activity)) {
                                        Toast.makeText(mContext, view.getResources().getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                                    }
                                    //Check that if queue is 3
                                    else if (selectedIds.size() >= 3) {
                                        // This check comes before the file-exists check. So while
                                        // three downloads run, tapping a finished file also shows
                                        // this dialog, with text such as "3 " followed by the wait
                                        // message.
                                        ConfirmDialog confirmDeleteDialog = new ConfirmDialog(mContext, view.getResources().getString(R.string.queue_full), String.valueOf(selectedIds.size()) + " " + view.getResources().getString(R.string.to_empty_the_queue_wait));
                                        confirmDeleteDialog.setCancelable(true);
                                        confirmDeleteDialog.setError(true);
                                        confirmDeleteDialog.show();
                                    } else {
                                        String URL = currentObject.getURL();
                                        // A null or empty URL ends in the invalid_path toast and
                                        // nothing is downloaded or opened.
                                        if (URL != null && !URL.equals("")) {

                                            // Set Path to Save File
                                            String CreatedFileName = Telvarix.CreateFileName(currentObject.ContentID, currentObject.Type, currentObject.CourseID, currentObject.Session);
                                            String TempPath = Utils.GetSessionContentPath();
                                            // The session content folder is made first so that the
                                            // download has a directory to write into.
                                            MyStorage.MakeDirectory(TempPath, mContext);
                                            final String Path = TempPath + CreatedFileName;
                                            final String absolutePath = MyStorage.getAbsolutePath(Path, mContext);

                                            // Check IF File is Exists
                                            File mainFile = new File(absolutePath);
                                            // No file on disk means a new download. An existing
                                            // file is opened instead, unless its name is still in
                                            // selectedIds.
                                            if (!mainFile.exists()) {

                                                //Add selected file name to hashtable as downloading
                                                addSelected(CreatedFileName, position);
                                                holder.itxvStartDownload.setVisibility(View.GONE);
                                                holder.progress.setVisibility(View.VISIBLE);
                                                holder.itxvCancelDownload.setVisibility(View.VISIBLE);
                                                holder.itxvCancelDownload.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // The download button's view is passed only for
                                                        // resource lookups.
                                                        cancelDownload(holder, view, contentName);

                                                    }
                                                });

                                                // The application context ties the request to the
                                                // app rather than to this activity.
                                                progressItem = Ion.with(activity.getApplicationContext()).load(currentObject.getURL());
                                                progressItem.progressHandler(new ProgressCallback() {
                                                    @Override
                                                    public void onProgress(long downloaded, long total) {

                                                        progressUpdate(holder, view, downloaded, total, selectedIds.get(contentName));
                                                    }
                                                });
                                                // add file to hashtable downloading
                                                progressloading.put(CreatedFileName, progressItem);
                                                // The file name is the key for the stored future, so
                                                // a later cancelDownload or a rebuilt row can find
                                                // it.
                                                downloading.put(CreatedFileName, progressItem.write(mainFile).setCallback(new FutureCallback<File>() {

                                                    @Override
                                                    public void onCompleted(Exception e, File file) {
                                                        // download failed
                                                        if (e != null) {
                                                            // On failure the partly written file is removed
                                                            // through the item's DeleteFile.
                                                            Toast.makeText(activity.getApplicationContext(), mContext.getString(R.string.download_stop), Toast.LENGTH_LONG).show();
                                                            currentObject.mContext = mContext;
                                                            currentObject.DeleteFile(currentObject);

                                                            // A manual cancel has already cleared all three
                                                            // tables in cancelDownload. In that case only the
                                                            // shared flag is reset here.
                                                            if (!isManualCancel) {

                                                                // not canceled by user, so this download leaves the queue
                                                                removeSelected(contentName);
                                                                downloading.remove(contentName);
                                                                progressloading.remove(contentName);
                                                            } else {
                                                                isManualCancel = false;
                                                            }

                                                            return;
                                                        }
                                                        // On success the keys come from the written file's
                                                        // name. The downloaded flag itself is set by
                                                        // progressUpdate when it reaches 100 percent.
                                                        removeSelected(file.getName());
                                                        downloading.remove(file.getName());
                                                        progressloading.remove(file.getName());

                                                        Toast.makeText(activity.getApplicationContext(), mContext.getString(R.string.download_success), Toast.LENGTH_LONG).show();
                                                    }
                                                }));

                                            } else {

                                                //Check this File is being downloaded right now, So we inform user
                                                if (selectedIds.containsKey(contentName)) {
                                                    // The file already exists but its download is still
                                                    // listed, so it is not opened yet.
                                                    Toast.makeText(mContext, view.getResources().getString(R.string.waiting_to_complete_download), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // first we check sdcard card mounted on phone.
                                                if (MyStorage.CheckSDCardStatus()) {

                                                    // Check again that if file is exists
                                                    if (MyStorage.IsExists(Path, mContext)) {

                                                        Intent intent = null;

                                                        // A file found on disk for an item not yet marked
                                                        // downloaded is recorded as downloaded before it is
                                                        // opened.
                                                        if (currentObject.Downloaded == false) {
                                                            currentObject.mContext = mContext;
                                                            currentObject.Downloaded = true;
                                                            currentObject.UpdateDownloaded();
                                                        }

                                                        if (currentObject.Type == Telvarix.ContentType.Video.index()) {

                                                            // Videos open in the player, which receives the
                                                            // absolute path, the content id and the pass state.
                                                            intent = new Intent(activity, VideoPlayerActivity.class);
                                                            intent.putExtra("Path", MyStorage.getAbsolutePath(Path, mContext));
                                                            intent.putExtra("ContentID", currentObject.ContentID);
                                                            intent.putExtra("Passed", currentObject.Passed);
                                                        } else if (currentObject.Type == Telvarix.ContentType.File.index() || currentObject.Type == Telvarix.ContentType.Exercise.index()) {

                                                            // The MIME type is taken from the URL's extension.
                                                            // For example, a URL ending in "a.pdf" gives ".pdf",
                                                            // and getMimeType receives Path + ".pdf". Exam and
                                                            // point items get no intent, so nothing opens.
                                                            int indexOfDot = currentObject.getURL().lastIndexOf(".");
                                                            intent = FileManager.openFile(Path, FileManager.getMimeType(Path + currentObject.getURL().substring(indexOfDot)), mContext);
                                                        }
                                                        if (intent != null)
                                                            activity.startActivity(intent);
                                                    } else {
                                                        // The file vanished between the two checks, so the
                                                        // item is marked not downloaded and saved.
                                                        Toast.makeText(mContext, view.getResources().getString(R.string.removed_file), Toast.LENGTH_LONG).show();

                                                        currentObject.Downloaded = false;
                                                        currentObject.mContext = mContext;
                                                        currentObject.UpdateDownloaded();
                                                    }

                                                }

                                            }
                                        } else {
                                            Toast.makeText(mContext, view.getResources().getString(R.string.invalid_path), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            // A content that is not downloadable shows neither download nor
                            // delete.
                            holder.layoutDownloadFile.setVisibility(View.GONE);
                            holder.itxvDelete.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // Unpaid, non-free content shows the payment icon and hides every download
                    // control.
                    holder.imgPayment.setVisibility(View.VISIBLE);
                    itemView.setBackgroundColor(Color.parseColor("#cccccc"));
                    holder.layoutDownloadFile.setVisibility(View.GONE);
                    holder.txvLock.setVisibility(View.GONE);
                    holder.itxvCancelDownload.setVisibility(View.GONE);

                }

                // This step runs for every bound row and sets the background last. So the grey set
                // above for locked or unpaid rows is replaced here by orange, the passed colour or
                // white.
                if (position == prerequisiteContent) {
                    itemView.setSelected(true);
                    itemView.setPressed(true);
                    itemView.setBackgroundColor(itemView.getResources().getColor(R.color.orange));
                    prerequisiteContent = -1;
                } else if (currentObject.Passed) {
                    itemView.setSelected(true);
                    itemView.setPressed(true);
                    itemView.setBackgroundColor(itemView.getResources().getColor(R.color.passed));
                } else {
                    itemView.setSelected(false);
                    itemView.setPressed(false);
                    itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
                }
            }
        }
        return itemView;
    }

    // Call this method for update downloading ProgressBar and Download Status
    private void progressUpdate(ViewHolder holder, View view, long downloaded, long total, int position) {

        // Integer percent, so 512 of 2048 bytes gives 25. It reaches 100 only when downloaded
        // equals total. A total the server didn't give (-1 or 0) has no percent to show.
        if (total <= 0)
            return;
        long percent = (100 * downloaded) / total;
        // Holds the same whole number as percent, since percent is already an integer.
        double percent2 = Math.round(percent);

        holder.progress.setProgress((int) percent);

        //if done downloading
        if (percent2 == 100) {
            // At 100 percent the row switches to the open and delete icons. The item at the
            // recorded position is saved as downloaded, and all rows are rebound.
            holder.progress.setVisibility(View.GONE);
            holder.itxvCancelDownload.setVisibility(View.GONE);
            holder.itxvStartDownload.setVisibility(View.VISIBLE);
            holder.itxvDelete.setVisibility(View.VISIBLE);
            holder.itxvStartDownload.setText(view.getResources().getString(R.string.icon_folder_open));

            // If Downloaded we save it on Database
            data.get(position).Downloaded = true;
            data.get(position).mContext = mContext;
            data.get(position).UpdateDownloaded();
            data.get(position).Downloaded = true;
            notifyDataSetChanged();
        }
    }

    // store file name and list position to hashmap for later lookup
    private void addSelected(String contentName, int position) {

        // A name already present keeps its first recorded position.
        if (!selectedIds.containsKey(contentName)) {

            selectedIds.put(contentName, position);
        }
    }

    // remove file name when download done
    private void removeSelected(String contentName) {

        // Removing a name that is not present does nothing.
        if (selectedIds.containsKey(contentName)) {

            selectedIds.remove(contentName);
        }
    }


    // IF User Has Prerequisite that is not passed, then we Lock Content
    private boolean GetPrerequisite(ArrayList<UserCourseContent> data, UserCourseContent obj) {

        // The item is locked only when it names a prerequisite, the user has paid, and an item in
        // the list with that ID is not passed. For example, PrerequisiteID 12 with item 12
        // unpassed gives true. A prerequisite missing from the list, or an unpaid user, gives
        // false.
        if (obj.PrerequisiteID != 0 && IsPay) {

            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).ID == obj.PrerequisiteID && data.get(i).Passed == false) {

                    return true;
                }
            }
            return false;
        } else
            return false;
    }

    /**
     * The flag is set before cancel() so the failure callback fired by the cancelled future leaves
     * the tables alone. The row resets only when a future is stored under contentName. Any
     * exception is reported with the download-stop toast.
     */
    private void cancelDownload(final ViewHolder holder, View view, String contentName) {

        try {

            isManualCancel = true;
            Future<File> future;

            future = downloading.get(contentName);
            if (future != null) {
                future.cancel();
                // The tables are cleared here without waiting for the callback, so the queue count
                // drops at once.
                removeSelected(contentName);
                downloading.remove(contentName);
                progressloading.remove(contentName);
                holder.itxvStartDownload.setText(view.getResources().getString(R.string.icon_download_storage));

                holder.itxvStartDownload.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.itxvCancelDownload.setVisibility(View.GONE);
                holder.itxvDelete.setVisibility(View.GONE);
                // Rebinds all rows so that any other view of this item also drops its progress
                // state.
                notifyDataSetChanged();
            }
        }catch (Exception e)
        {
            Toast.makeText(mContext,mContext.getString(R.string.download_stop),Toast.LENGTH_LONG).show();
        }
    }

        /**
         * Holds each inflated row's child views, found once and kept in the row's tag so that
         * recycled rows skip the lookups.
         */
        public static class ViewHolder {

        RelativeLayout layoutItem;
        TextView txvContentTitle;
        ImageView imgSessionRoutine;
        TextView txvContentType;
        TextView txvScore;
        IconTextView itxvStartDownload;
        IconTextView itxvCancelDownload;
        IconTextView itxvDelete;
        CheckBox chkItem;
        IconTextView txvLock;
        IconTextView itxvScore;
        ImageView imgPayment;
        public ProgressBar progress;
        FrameLayout layoutDownloadFile;
        TextView courseInfo;

        public ViewHolder(View view) {

            txvContentTitle = view.findViewById(R.id.txvContentName);
            imgSessionRoutine = view.findViewById(R.id.imgContentType);
            itxvStartDownload = view.findViewById(R.id.itxvStartDownload);
            itxvDelete = view.findViewById(R.id.itxvDelete);
            itxvCancelDownload = view.findViewById(R.id.itxvCancelDownload);
            chkItem = view.findViewById(R.id.chkItem);
            layoutItem = view.findViewById(R.id.layoutItem);
            txvLock = view.findViewById(R.id.txvLock);
            imgPayment = view.findViewById(R.id.imgPayment);
            txvContentType = view.findViewById(R.id.txvContentType);
            txvScore = view.findViewById(R.id.txvScore);
            itxvScore = view.findViewById(R.id.itxvScore);
            layoutDownloadFile = view.findViewById(R.id.layoutDownloadFile);
            progress = view.findViewById(R.id.progressDownload);
            courseInfo = view.findViewById(R.id.txvCourseInfo);
        }
    }
}
