/*
 * Binds each course content row of a ListView. getView sets the type label, title, score and
 * passed state, then decides whether the row is locked by payment, locked by a prerequisite, or
 * downloadable. A click on the download area does one of three things: it starts an Ion download
 * into the session content directory, reports that the download is still running, or opens the
 * finished file. Ion progress callbacks feed progressUpdate, which switches the row to its
 * finished look at 100 percent and saves Downloaded. The completion callback and cancelDownload
 * remove the item's entries from the static tables.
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

/**
 * Lists a course's contents with controls to open, download, cancel and delete them. Download
 * state is kept in static tables, so it outlives this adapter and is shared by every instance.
 * Entries are keyed by the file name from Telvarix.CreateFileName.
 */
public class CustomCourseContentAdapter extends BaseAdapter {
    /**
     * Maps a content file name to its running Ion future. cancelDownload uses it to stop the
     * transfer.
     */
    private static Hashtable<String, Future<File>> downloading = new Hashtable<>();
    /**
     * Maps a content file name to its Ion request builder, so a rebound row can attach a new
     * progress handler to a download that is still running.
     */
    private static Hashtable<String, Builders.Any.B> progressloading = new Hashtable<>();
    /**
     * Maps a content file name to the list position the download started from. Its size caps the
     * queue at three running downloads, and progressUpdate uses the stored position to mark the
     * right item Downloaded.
     */
    public static Hashtable<String, Integer> selectedIds = new Hashtable<>();
    /**
     * Tells the failure callback whether the error came from a user cancel (only reset) or a real
     * failure (that download's entries removed).
     */
    private static boolean isManualCancel = false;
    public Resources res;
    /**
     * List position to highlight in orange. getView sets it back to -1 after drawing that row, so
     * the highlight lasts for one bind only.
     */
    public int prerequisiteContent = -1;


    public ArrayList<UserCourseContent> data;
    private LayoutInflater inflater;
    /**
     * The view most recently returned by getView. Listeners created in getView read resources from
     * it.
     */
    private View vi;
    /**
     * Builder of the most recently started download. Each new start replaces it, and every builder
     * is also kept in progressloading.
     */
    private Builders.Any.B progressItem;
    /**
     * Taken from the first row getView inflates and null until then. Used for toasts, dialogs and
     * storage paths.
     */
    private Context mContext;
    private Activity activity;
    /**
     * Whether the course is paid for. When false, items not marked IsFree are locked with a
     * payment icon. Prerequisites are only enforced when it is true.
     */
    private boolean IsPay;

    /**
     * Only replaces the list reference. The caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setListData(ArrayList<UserCourseContent> data) {
        this.data = data;
    }

    // ********************* Constructor *********************
    public CustomCourseContentAdapter(Activity activity, ArrayList<UserCourseContent> data, boolean IsPay) {
        this.activity = activity;
        this.data = data;
        this.IsPay = IsPay;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns at least 1, so an empty list still yields one row. getView leaves that row's views
     * unfilled.
     */
    @Override
    public int getCount() {
        if (data.size() <= 0) {
            return 1;
        }
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for the single row shown when the list is empty.
        if (data.size() > 0) {
            return data.get(i);
        }
        return null;
    }

    public ArrayList<UserCourseContent> getData() {
        return data;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.course_content_list_item, parent, false);
            mContext = vi.getContext();
            holder = new ViewHolder(vi);
            vi.setTag(holder);
        } else {
            // A recycled row keeps the holder from its tag. Any view this bind doesn't set keeps
            // the state of the item shown there before, for example the title when the new Title
            // is empty.
            holder = (ViewHolder) vi.getTag();
        }


        if (data.size() > 0) {
            // *************** Get Object ***************
            final UserCourseContent ItemObject = data.get(position);

            // The same name is the key in all three static tables and the file name on disk. This
            // is how a rebound row finds its running download.
            final String ContentName = Telvarix.CreateFileName(ItemObject.ContentID,
                    ItemObject.Type, ItemObject.CourseID, ItemObject.Session);


            // For videos, a nonzero score shows the icon view and hides the text view. Other types
            // always use the text view, which is set further down.
            if (ItemObject.Type == Telvarix.ContentType.Video.index()) {
                if (ItemObject.Score != 0) {
                    holder.itxvScore.setVisibility(View.VISIBLE);
                    holder.txvScore.setVisibility(View.GONE);
                } else {
                    holder.txvScore.setVisibility(View.VISIBLE);
                    holder.itxvScore.setVisibility(View.GONE);
                }

                holder.txvContentType.setText(vi.getResources().getString(R.string.film));
            } else if (ItemObject.Type == Telvarix.ContentType.Exam.index()) {

                holder.txvContentType.setText(vi.getResources().getString(R.string.exam));
            } else if (ItemObject.Type == Telvarix.ContentType.File.index()) {

                holder.txvContentType.setText(vi.getResources().getString(R.string.file));
            } else if (ItemObject.Type == Telvarix.ContentType.Point.index()) {

                holder.txvContentType.setText(vi.getResources().getString(R.string.point));
            } else if (ItemObject.Type == Telvarix.ContentType.Exercise.index()) {

                holder.txvContentType.setText(vi.getResources().getString(R.string.exercise));
            }


            // A null or empty title leaves the text from the recycled row.
            if (ItemObject.Title != null && !ItemObject.Title.equals("")) {
                holder.txvContentTitle.setText(ItemObject.Title);
            }

            if (ItemObject.Passed) {
                holder.chkItem.setChecked(true);
                holder.layoutItem.setBackgroundResource(R.drawable.bg_selector1);
            } else {
                holder.chkItem.setChecked(false);
            }


            if (ItemObject.Type != Telvarix.ContentType.Video.index()) {
                holder.itxvScore.setVisibility(View.GONE);
                holder.txvScore.setVisibility(View.VISIBLE);
            }


            if (ItemObject.Score != 0) {
                // The "%%" writes a literal percent sign before the rounded score, so a score of
                // 87.6 shows as "%88". A score of 0 shows "-".
                holder.txvScore.setText(String.format(Utils.locale, "%%%s", String.valueOf(Math.round(ItemObject.Score))));
            } else {
                holder.txvScore.setText("-");
            }


            // Payment lock: the download area, lock icon and cancel button are hidden, and the row
            // is greyed.
            if (!IsPay && !ItemObject.IsFree) {
                holder.imgPayment.setVisibility(View.VISIBLE);
                vi.setBackgroundColor(Color.parseColor("#cccccc"));
                holder.layoutDownloadFile.setVisibility(View.GONE);
                holder.txvLock.setVisibility(View.GONE);
                holder.itxvCancelDownload.setVisibility(View.GONE);

            } else {
                holder.imgPayment.setVisibility(View.GONE);
                // An unpassed prerequisite earlier in the list locks the row. Its download area is
                // hidden and the lock icon is shown.
                if (GetPrerequisite(data, ItemObject) != -1) {
                    holder.imgPayment.setVisibility(View.GONE);
                    vi.setBackgroundColor(Color.parseColor("#cccccc"));

                    holder.layoutDownloadFile.setVisibility(View.GONE);
                    holder.txvLock.setVisibility(View.VISIBLE);

                } else {
                    holder.txvLock.setVisibility(View.GONE);
                    if (ItemObject.IsDownloadable) {

                        // A download for this item is already running, for example after scrolling
                        // back to it. The row shows the progress bar, and a fresh progress handler
                        // is bound to this holder, so updates reach the row that now displays the
                        // item.
                        if (selectedIds.containsKey(ContentName)) {
                            holder.itxvStartDownload.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);

                            // Relies on progressloading holding the key whenever selectedIds does.
                            // Both are filled by the click handler below and cleared together.
                            progressloading.get(ContentName).progressHandler(new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // Passes the position stored when the download started, not
                                    // this bind's position.
                                    progressUpdate(holder, vi, downloaded, total, selectedIds.get(ContentName));
                                }
                            });

                            holder.itxvCancelDownload.setVisibility(View.VISIBLE);
                            holder.itxvCancelDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDownload(holder, view, ContentName);
                                }
                            });
                        } else {
                            holder.itxvStartDownload.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                            holder.itxvCancelDownload.setVisibility(View.GONE);

                        }
                        // Downloaded items show the open-folder icon and a delete button that asks
                        // for confirmation first.
                        if (ItemObject.Downloaded) {
                            holder.itxvStartDownload.setText(vi.getResources().getString(R.string.icon_folder_open));
                            holder.itxvDelete.setVisibility(View.VISIBLE);

                            holder.itxvDelete.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    final ConfirmDialog confirmDelete = new ConfirmDialog(activity, vi.getResources().getString(R.string.confirm_delete_title), vi.getResources().getString(R.string.confirm_delete_message));
                                    confirmDelete.show();
                                    // The answer is read when the dialog is dismissed. The file is
                                    // deleted and the row reset to the download icon only if the
                                    // dialog was not cancelled.
                                    confirmDelete.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (!confirmDelete.getIsCancel()) {
                                                ItemObject.mContext = mContext;
                                                ItemObject.DeleteFile(ItemObject);
                                                holder.itxvStartDownload.setText(vi.getResources().getString(R.string.icon_download_storage));
                                                holder.itxvDelete.setVisibility(View.GONE);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });

                                }
                            });
                        } else {
                            holder.itxvStartDownload.setText(vi.getResources().getString(R.string.icon_download_storage));
                            holder.itxvDelete.setVisibility(View.GONE);
                            holder.txvLock.setVisibility(View.GONE);
                        }

                        holder.layoutDownloadFile.setVisibility(View.VISIBLE);


                        holder.layoutDownloadFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // These checks run in order: no network, a full queue of three, or
                                // an empty URL each stops the click with a message.
                                if (!Telvarix.IsConnected(activity)) {
                                    Toast.makeText(mContext, view.getResources().getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();


                                    return;
                                } else if (selectedIds.size() >= 3) {
                                    // The message starts with the current count, for example "3 "
                                    // followed by the wait text.
                                    ConfirmDialog dialog = new ConfirmDialog(mContext, view.getResources().getString(R.string.queue_full), selectedIds.size() + " " + view.getResources().getString(R.string.to_empty_the_queue_wait));
                                    dialog.setCancelable(true);
                                    dialog.setError(true);
                                    dialog.show();
                                    return;
                                } else if (ItemObject.getURL().equals("")) {
                                    Toast.makeText(mContext, view.getResources().getString(R.string.invalid_path), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                final String contentName = Telvarix.CreateFileName(ItemObject.ContentID, ItemObject.Type, ItemObject.CourseID, ItemObject.Session);
                                String sessionPath = Utils.GetSessionContentPath();

                                // Creates the session directory if needed before the target file
                                // path is built.
                                MyStorage.MakeDirectory(sessionPath, mContext);
                                String Path = sessionPath + contentName;

                                File file = new File(MyStorage.getAbsolutePath(Path, mContext));
                                // A missing file means a download is started. An existing file is
                                // either still being written (its key is in selectedIds) or
                                // complete and ready to open.
                                if (!file.exists()) {
                                    // The download is registered before it starts, so the queue
                                    // limit counts it and a rebind shows its progress.
                                    addSelected(contentName, position);
                                    holder.itxvStartDownload.setVisibility(View.GONE);
                                    holder.progress.setVisibility(View.VISIBLE);


                                    holder.itxvCancelDownload.setVisibility(View.VISIBLE);
                                    holder.itxvCancelDownload.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelDownload(holder, view, contentName);
                                        }
                                    });
                                    // Builds the Ion request from the application context. Its
                                    // progress handler targets this holder until getView rebinds
                                    // another one.
                                    progressItem = Ion.with(activity.getApplicationContext()).load(ItemObject.getURL());
                                    progressItem.progressHandler(new ProgressCallback() {
                                        @Override
                                        public void onProgress(long downloaded, long total) {
                                            progressUpdate(holder, view, downloaded, total, selectedIds.get(contentName));
                                        }
                                    });
                                    // Stored so getView can attach a new progress handler after
                                    // the row is recycled.
                                    progressloading.put(contentName, progressItem);

                                    // write(file) streams the response into the target file. The
                                    // returned future is kept so the download can be cancelled.
                                    downloading.put(contentName, progressItem
                                            .write(file)
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    // On any error the file is deleted. After a user
                                                    // cancel, cancelDownload has already removed this
                                                    // entry, so only the flag is reset. Any other
                                                    // failure removes this download's entries, and
                                                    // the downloads still running stay tracked.
                                                    if (e != null) {
                                                        Toast.makeText(activity.getApplicationContext(), mContext.getString(R.string.download_stop), Toast.LENGTH_LONG).show();
                                                        ItemObject.mContext = mContext;
                                                        ItemObject.DeleteFile(ItemObject);

                                                        if (!isManualCancel) {
                                                            removeSelected(contentName);
                                                            downloading.remove(contentName);
                                                            progressloading.remove(contentName);
                                                            isManualCancel = false;
                                                        } else {
                                                            isManualCancel = false;
                                                        }

                                                        return;
                                                    }

                                                    // Success path: removes the entries keyed by the
                                                    // written file's name, then makes sure the row
                                                    // reaches its finished state.
                                                    removeSelected(file.getName());
                                                    downloading.remove(file.getName());
                                                    progressloading.remove(file.getName());
                                                    // A download whose length the server didn't give
                                                    // never reached 100 in progressUpdate.
                                                    if (!ItemObject.Downloaded)
                                                        progressUpdate(holder, view, 100, 100, position);
                                                    Toast.makeText(activity.getApplicationContext(), mContext.getString(R.string.download_success), Toast.LENGTH_LONG).show();
                                                }
                                            })
                                    );
                                } else if (selectedIds.containsKey(contentName)) {
                                    // The file exists but its download is still tracked, so it is
                                    // only partly written. The user is told to wait.
                                    Toast.makeText(mContext, view.getResources().getString(R.string.waiting_to_complete_download), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Opening needs the SD card status check to pass. Otherwise
                                    // the click does nothing.
                                    if (MyStorage.CheckSDCardStatus()) {
                                        if (MyStorage.IsExists(Path, mContext)) {
                                            Intent intent = null;

                                            // A file that is on disk but not yet flagged is marked
                                            // Downloaded and saved.
                                            if (!ItemObject.Downloaded) {
                                                ItemObject.mContext = mContext;
                                                ItemObject.Downloaded = true;
                                                ItemObject.UpdateDownloaded();
                                            }


                                            // Videos open in VideoPlayerActivity with the file's
                                            // absolute path. Files and exercises get a MIME type
                                            // from the URL's extension: a URL ending ".pdf" looks
                                            // up Path + ".pdf". Other types get no intent, so
                                            // nothing opens.
                                            if (ItemObject.Type == Telvarix.ContentType.Video.index()) {
                                                intent = new Intent(activity, VideoPlayerActivity.class);
                                                intent.putExtra("Path", MyStorage.getAbsolutePath(Path, mContext));
                                                intent.putExtra("ContentID", ItemObject.ContentID);
                                                intent.putExtra("Passed", ItemObject.Passed);
                                            } else if (ItemObject.Type == Telvarix.ContentType.File.index() || ItemObject.Type == Telvarix.ContentType.Exercise.index()) {
                                                int lastIndex = ItemObject.getURL().lastIndexOf(".");
                                                String mimeType = FileManager.getMimeType(Path + ItemObject.getURL().substring(lastIndex));

                                                intent = FileManager.openFile(Path, mimeType, mContext);
                                            }

                                            if (intent != null) {
                                                activity.startActivity(intent);
                                            }
                                        } else {
                                            // The item was flagged as downloaded but its file is
                                            // gone. Downloaded is reset and saved, so later binds
                                            // show the download icon.
                                            Toast.makeText(mContext, view.getResources().getString(R.string.removed_file), Toast.LENGTH_LONG).show();
                                            ItemObject.Downloaded = false;
                                            ItemObject.mContext = mContext;
                                            ItemObject.UpdateDownloaded();
                                        }
                                    }
                                }
                            }

                        });
                    } else {
                        holder.layoutDownloadFile.setVisibility(View.GONE);
                        holder.itxvDelete.setVisibility(View.GONE);
                    }
                }
            }

            // This choice sets the background last, replacing any colour set earlier in this
            // method. The prerequisite row is orange and the highlight is then cleared, passed
            // rows use the passed colour, and all others are white.
            if (position == prerequisiteContent) {
                vi.setSelected(true);
                vi.setPressed(true);
                vi.setBackgroundColor(vi.getResources().getColor(R.color.orange));
                prerequisiteContent = -1;
            } else if (ItemObject.Passed) {
                vi.setSelected(true);
                vi.setPressed(true);
                vi.setBackgroundColor(vi.getResources().getColor(R.color.passed));
            } else {
                vi.setSelected(false);
                vi.setPressed(false);
                vi.setBackgroundColor(vi.getResources().getColor(R.color.white));
            }

        }

        return vi;
    }

    /**
     * Percent uses integer division: 512 of 2048 bytes gives 100*512/2048 = 25. A total the server
     * didn't give (-1 or 0) shows no percent, and the completion callback finishes the item.
     * position is the list index saved in selectedIds.
     */
    private void progressUpdate(ViewHolder holder, View v, long downloaded, long total, int position) {
        long perc;

        if (total <= 0)
            return;
        perc = (100 * downloaded) / total;
        // perc is already a whole number, so percentage holds the same value.
        int percentage = Math.round(perc);
        holder.progress.setProgress((int) perc);
        // Only exactly 100 switches the row to finished. The open icon and delete button are
        // shown, the item is saved as Downloaded, and the list is redrawn.
        if (percentage == 100) {
            holder.progress.setVisibility(View.GONE);
            holder.itxvCancelDownload.setVisibility(View.GONE);
            holder.itxvStartDownload.setVisibility(View.VISIBLE);
            holder.itxvDelete.setVisibility(View.VISIBLE);
            holder.itxvStartDownload.setText(v.getResources().getString(R.string.icon_folder_open));
            // position comes from selectedIds or from the completion callback, so the item marked
            // is the one the download started from, even if this holder now shows another item.
            UserCourseContent ItemObject = data.get(position);

            ItemObject.Downloaded = true;
            ItemObject.mContext = mContext;
            ItemObject.UpdateDownloaded();
            data.get(position).Downloaded = true;

            notifyDataSetChanged();

        }
    }

    /**
     * Keeps the first position stored for a name. Starting the same name again doesn't change it.
     */
    private void addSelected(String contentName, int position) {
        if (!selectedIds.containsKey(contentName)) {
            selectedIds.put(contentName, position);
        }
    }

    private void removeSelected(String contentName) {
        if (selectedIds.containsKey(contentName)) {
            selectedIds.remove(contentName);
        }
    }

    /**
     * Returns the index of the first unpassed item whose ID equals this item's PrerequisiteID, or
     * -1. It only searches when the course is paid and PrerequisiteID is nonzero.
     */
    private int GetPrerequisite(ArrayList<UserCourseContent> data, UserCourseContent ItemObject) {
        int index = -1;

        // For example, PrerequisiteID 12 returns the index of the first item with ID 12 that isn't
        // passed yet.
        if (ItemObject.PrerequisiteID != 0 && IsPay) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).ID == ItemObject.PrerequisiteID && !data.get(i).Passed) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }


    private void cancelDownload(ViewHolder holder, View v, String contentName) {
        // The flag is set before the cancel, so the failure callback that the cancel triggers only
        // resets it instead of removing entries a second time.
        isManualCancel = true;
        Future<File> future = downloading.get(contentName);
        if (future != null) {
            future.cancel();

            // The entries are removed here rather than in the callback, and the row goes back to
            // the download icon.
            removeSelected(contentName);
            downloading.remove(contentName);
            progressloading.remove(contentName);

            holder.itxvStartDownload.setText(v.getResources().getString(R.string.icon_download_storage));
            holder.itxvStartDownload.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.itxvCancelDownload.setVisibility(View.GONE);
            holder.itxvDelete.setVisibility(View.GONE);

            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views. getView stores it in the row's tag and reads it back on reuse.
     */
    public static class ViewHolder {
        TextView txvContentTitle, txvContentType, txvScore;
        IconTextView itxvDelete, itxvStartDownload, itxvCancelDownload, txvLock, itxvScore;
        FrameLayout layoutDownloadFile;
        ImageView imgSessionRoutine;
        public ProgressBar progress;
        CheckBox chkItem;
        RelativeLayout layoutItem;
        ImageView imgPayment;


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
        }
    }

}
