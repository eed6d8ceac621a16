/*
 * Shows questions from a QuestionResult as RecyclerView cards and passes taps on to a
 * QuestionClick listener. onBindViewHolder fills each card with the poster's photo, name, title,
 * description, answer count and date, and shows the options icon only on the user's own questions.
 * Each ViewHolder handles clicks on the card body and on that icon, and the icon opens a popup
 * whose choice is reported as edit or delete. The adapter and the listener share the same
 * QuestionResult, and both callbacks receive it with the position so the listener can change it
 * and notify the adapter.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.telvarix.data.model.qa.Question;
import com.telvarix.data.model.qa.QuestionResult;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class QAAdapter extends RecyclerView.Adapter<QAAdapter.ViewHolder> {
    private QuestionResult questions;
    private Context context;
    /**
     * Optional; with no listener set, taps on a card and popup choices do nothing.
     */
    private QuestionClick listener;

    public QAAdapter(Context context, QuestionResult questionResult) {
        this.context = context;
        this.questions = questionResult;
    }

    public void setOnQuestionClickListener(QuestionClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_qa_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItemCount returns 0 when the result or its list is null, so binding happens only with
        // a non-null list.
        Question question = questions.getQuestions().get(position);
        String imgUrl = question.getUserImagePath();
        if (imgUrl != null && !imgUrl.equals(""))
            Picasso.with(context).load(imgUrl)
                    .placeholder(R.drawable.no_image_profile)
                    .error(R.drawable.no_image_profile)
                    .into(holder.userImage);
        else {
            // a recycled card shows the default photo, not a load still pending for its last user
            Picasso.with(context).cancelRequest(holder.userImage);
            holder.userImage.setImageResource(R.drawable.no_image_profile);
        }
        holder.username.setText(question.getName());
        holder.title.setText(question.getTitle());
        holder.description.setText(question.getDescription());
        // Locale.US makes %d format the count with ASCII digits whatever the device locale is.
        holder.responseCount.setText(String.format(Locale.US, "%d پاسخ", question.getCount()));
        holder.date.setText(String.format(Locale.US, "%s   %s", question.getPersianDate(), question.getTime()));
        // The icon is hidden with GONE on other users' questions, so the edit/delete menu cannot
        // be reached from those cards.
        holder.more.setVisibility(question.isMyQuestion() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return (questions != null && questions.getQuestions() != null) ? questions.getQuestions().size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView userImage;
        AppCompatTextView username;
        AppCompatTextView title;
        AppCompatTextView description;
        AppCompatTextView responseCount;
        AppCompatTextView date;
        AppCompatImageView more;
        ConstraintLayout rootView;

        ViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.user_image);
            username = itemView.findViewById(R.id.txt_name);
            title = itemView.findViewById(R.id.txt_title);
            description = itemView.findViewById(R.id.txt_description);
            responseCount = itemView.findViewById(R.id.txt_response_count);
            date = itemView.findViewById(R.id.txt_date);
            more = itemView.findViewById(R.id.more_img);
            rootView = itemView.findViewById(R.id.qa_details_layout);
            // Both click targets share this holder as their listener, and onClick tells them apart
            // by view id.
            rootView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qa_details_layout:
                    if (listener != null)
                        listener.onQuestionClicked(QAAdapter.this, questions, getAdapterPosition());
                    break;
                case R.id.more_img:
                    showOptionMenu();
                    break;
            }
        }

        private void showOptionMenu() {
            // The wrapper applies R.style.PopupMenu to the popup without changing the activity's
            // theme.
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.PopupMenu);
            PopupMenu popupMenu = new PopupMenu(ctw, more);
            popupMenu.getMenuInflater().inflate(R.menu.qa_pop_up_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean isEdit;
                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            // Any menu item other than menu_edit is reported as a delete, with
                            // edit false.
                            isEdit = true;
                            break;
                        default:
                            isEdit = false;
                            break;
                    }
                    if (listener != null)
                        listener.onEditOrDeleteQuestionClicked(QAAdapter.this, questions, getAdapterPosition(), isEdit);
                    return true;
                }
            });
            // The cast requires the adapter's context to be an Activity. Showing is skipped while
            // that activity finishes, so no popup window is attached to an activity being torn
            // down.
            if (!((Activity) context).isFinishing()) {
                popupMenu.show();
            }
        }
    }

    /**
     * Both callbacks receive this adapter, the shared QuestionResult and the adapter position at
     * click time; edit is true only for menu_edit.
     */
    public interface QuestionClick {
        void onQuestionClicked(QAAdapter adapter, QuestionResult questionResult, int position);

        void onEditOrDeleteQuestionClicked(QAAdapter adapter, QuestionResult questionResult, int position, boolean edit);
    }
}
