/*
 * Shows one question and its answers as a scrolling list: row 0 is the question, and the rows
 * after it are either one "no answers" placeholder or one row per answer. The row count is worked
 * out from the shared QuestionAndAnswer object and cached in size, so it changes only when
 * notifyDataChanged is called. Answer rows send like, dislike and menu clicks to an optional
 * CardItemClicked listener. Each click passes the answer index (adapter position minus one), the
 * whole QuestionAndAnswer and the adapter itself. Profile photos are loaded with Picasso, and a
 * stock image is used while loading or on error.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.telvarix.data.model.qa.Answer;
import com.telvarix.data.model.qa.QuestionAndAnswer;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class QADetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                context;
    private QuestionAndAnswer      questionAndAnswer;
    /**
     * View type codes returned by getItemViewType; answer rows use the literal 2, which
     * onCreateViewHolder reaches through its final else branch.
     */
    private final int              QUESTION = 0;
    private final int              EMPTY_LIST = 1;
    /**
     * Cached row count that getItemCount returns without looking at the data again; only the
     * constructor and notifyDataChanged set it.
     */
    private int                    size;
    /**
     * May stay null; every click path checks it before calling.
     */
    private CardItemClicked        likeListener;

    public QADetailsAdapter(Context context, QuestionAndAnswer data) {
        this.context = context;
        this.questionAndAnswer = data;
        // Row counting: null data gives 0 rows, no answers (null or empty list) gives 2 (question
        // plus placeholder), and n answers give n + 1, so 3 answers give 4 rows.
        if (this.questionAndAnswer == null)
            size = 0;
        else
            if ((this.questionAndAnswer.getAnswer() == null) || (this.questionAndAnswer.getAnswer().size() == 0))
                size = 2;
            else
                size = this.questionAndAnswer.getAnswer().size() + 1;

    }

    /**
     * Call this after changing the answers inside the shared object. It recomputes size by the
     * same rules as the constructor and then redraws every row; without it, getItemCount keeps
     * returning the old count.
     */
    public void notifyDataChanged(){
        if (this.questionAndAnswer == null)
            size = 0;
        else
        if ((this.questionAndAnswer.getAnswer() == null) || (this.questionAndAnswer.getAnswer().size() == 0))
            size = 2;
        else
            size = this.questionAndAnswer.getAnswer().size() + 1;
        notifyDataSetChanged();
    }

    public void setOnLikeOrDisLikeClickListener(CardItemClicked listener) {
        this.likeListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the two constants builds an answer row.
        if (viewType == QUESTION)
            return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_qa_item, parent, false));
        else if (viewType == EMPTY_LIST)
            return new EmptyAnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.empty_qa_answer_item, parent, false));
        else
            return new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_qa_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, not on the position. Answer rows subtract one because
        // row 0 is the question, so adapter position 2 binds answer index 1.
        if (holder instanceof QuestionViewHolder)
            onBindViewHolder((QuestionViewHolder) holder,this.questionAndAnswer);
        else if (holder instanceof EmptyAnswerViewHolder) {
            // the empty placeholder has nothing to bind
        }
        else
            onBindViewHolder((AnswerViewHolder) holder,(position - 1));
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the question, whatever the answers hold.
        if (position == 0)
            return QUESTION;
        else
            if ((position == 1) && (this.questionAndAnswer.getAnswer() == null) || (this.questionAndAnswer.getAnswer().size() == 0))
            return EMPTY_LIST;
        else
            return 2;
    }

    /**
     * Fills the header from getQuestion(). The photo is loaded only for a non-empty URL, the more
     * icon is removed, the response count is hidden but keeps its space, and the root is made
     * unclickable.
     */
    private void onBindViewHolder(QuestionViewHolder holder, QuestionAndAnswer item) {
        String url = item.getQuestion().getUserImagePath();
        if ((url != null) && !(url.equals(""))) {
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.no_image_profile)
                    .error(R.drawable.no_image_profile).into(holder.userImage);
        }
        holder.username.setText(item.getQuestion().getName());
        holder.more.setVisibility(View.GONE);
        holder.title.setText(item.getQuestion().getTitle());
        holder.description.setText(item.getQuestion().getDescription());
        holder.responseCount.setVisibility(View.INVISIBLE);
        holder.responseCount.setText("");
        // Joins date and time with three spaces, formatting under Locale.US.
        holder.date.setText(String.format(Locale.US, "%s   %s", item.getQuestion().getPersianDate(), item.getQuestion().getTime()));
        holder.rootView.setClickable(false);
    }

    /**
     * position here is already an answer index, not an adapter position.
     */
    private void onBindViewHolder(AnswerViewHolder holder, int position) {
        Answer answer =  questionAndAnswer.getAnswer().get(position);
        String url = answer.getUserImagePath();
        if ((url != null) && !(url.equals(""))) {
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.no_image_profile)
                    .error(R.drawable.no_image_profile)
                    .into(holder.userImage);
        } else {
            // a recycled answer row shows the default photo, not a load pending for another user
            Picasso.with(context).cancelRequest(holder.userImage);
            holder.userImage.setImageResource(R.drawable.no_image_profile);
        }
        holder.username.setText(answer.getName());
        holder.description.setText(answer.getAnswer());
        holder.date.setText(String.format(Locale.US, "%s   %s", answer.getPersianDate(), answer.getTime()));
        holder.scoreCount.setText(String.valueOf(answer.getScore()));
        setUserType(holder.teacher,answer.getUserType());
        // Score text takes score_color when getMyScore equals the None index, and app_color
        // otherwise.
        holder.scoreCount.setTextColor(ContextCompat.getColor(context,
                answer.getMyScore() == Answer.MyAnswer.None.getIndex() ? R.color.score_color : R.color.app_color));
        // The more menu is shown only on answers where isMyAnswer is true; INVISIBLE keeps its
        // layout space, so rows line up.
        holder.more.setVisibility((answer.isMyAnswer()) ? View.VISIBLE : View.INVISIBLE);
    }

    class QuestionViewHolder  extends RecyclerView.ViewHolder {
        ConstraintLayout rootView;
        CircleImageView userImage;
        AppCompatTextView username;
        AppCompatImageView more;
        AppCompatTextView title;
        AppCompatTextView description;
        AppCompatTextView responseCount;
        AppCompatTextView date;
        QuestionViewHolder(View itemView) {
            super(itemView);
            this.userImage = itemView.findViewById(R.id.user_image);
            this.username = itemView.findViewById(R.id.txt_name);
            this.title = itemView.findViewById(R.id.txt_title);
            this.description = itemView.findViewById(R.id.txt_description);
            this.responseCount = itemView.findViewById(R.id.txt_response_count);
            this.date = itemView.findViewById(R.id.txt_date);
            this.more = itemView.findViewById(R.id.more_img);
            this.rootView = itemView.findViewById(R.id.qa_details_layout);

        }
    }

    /**
     * Registers itself for like, dislike and more clicks once, when the holder is created. onClick
     * works out the row at click time with getAdapterPosition, so a recycled holder reports the
     * row it currently shows.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView userImage;
        AppCompatTextView username;
        AppCompatTextView description;
        AppCompatTextView date;
        AppCompatTextView scoreCount;
        AppCompatImageView like;
        AppCompatImageView disLike;
        AppCompatImageView more;
        AppCompatImageView teacher;
        ContentLoadingProgressBar progressBar;
        AnswerViewHolder(View itemView) {
            super(itemView);
            this.userImage = itemView.findViewById(R.id.user_image);
            this.username = itemView.findViewById(R.id.txt_name);
            this.description = itemView.findViewById(R.id.txt_description);
            this.date = itemView.findViewById(R.id.txt_date);
            this.scoreCount = itemView.findViewById(R.id.score_count);
            this.like = itemView.findViewById(R.id.like_btn);
            this.disLike = itemView.findViewById(R.id.dis_like_btn);
            this.more = itemView.findViewById(R.id.more_img);
            this.teacher = itemView.findViewById(R.id.teacher_img);
            this.progressBar = itemView.findViewById(R.id.loading_progress);
            this.like.setOnClickListener(this);
            this.disLike.setOnClickListener(this);
            this.more.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.like_btn:
                    if (QADetailsAdapter.this.likeListener != null) {
                        // Hands over the whole QuestionAndAnswer, the answer index, true for a
                        // like, this adapter and this row's progress bar.
                        QADetailsAdapter.this.likeListener.onLikeOrDisLikeClicked(
                                QADetailsAdapter.this.questionAndAnswer, getAdapterPosition() - 1, true,
                                QADetailsAdapter.this, progressBar);
                    }
                    break;
                case R.id.dis_like_btn:
                    if (QADetailsAdapter.this.likeListener != null) {
                        // Same call as for a like, but with false to mark a dislike.
                        QADetailsAdapter.this.likeListener.onLikeOrDisLikeClicked(
                                QADetailsAdapter.this.questionAndAnswer, getAdapterPosition() - 1, false,
                                QADetailsAdapter.this, progressBar);
                    }
                    break;
                case R.id.more_img:
                    showOptionMenu();
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a popup from qa_pop_up_menu, anchored on the more icon and themed with the
         * PopupMenu style.
         */
        private void showOptionMenu() {
            ContextThemeWrapper ctw = new ContextThemeWrapper(QADetailsAdapter.this.context, R.style.PopupMenu);
            PopupMenu popup = new PopupMenu(ctw, more);
            MenuInflater menuInflater = popup.getMenuInflater();
            menuInflater.inflate(R.menu.qa_pop_up_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean isEdit;
                    // Only menu_edit sets isEdit to true; every other menu item is reported to the
                    // listener as false.
                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            isEdit = true;
                            break;
                        default:
                            isEdit = false;
                    }
                    if (QADetailsAdapter.this.likeListener != null) {
                        QADetailsAdapter.this.likeListener.onEditOrDeleteQuestionClicked(QADetailsAdapter.this,
                                QADetailsAdapter.this.questionAndAnswer, getAdapterPosition() - 1,
                                isEdit);

                        // Both branches return true, so the menu click counts as handled even with
                        // no listener set.
                        return true;
                    } else {
                        return true;
                    }
                }
            });
            // Casts context to Activity, so the adapter must be built with an Activity context for
            // the menu to open; the popup is not shown once the activity is finishing.
            if (!((Activity)QADetailsAdapter.this.context).isFinishing()) //Activity still alive
                popup.show();
        }
    }

    /**
     * Maps user type 0, 1 and 2 to the user, teacher and admin drawables; any other value leaves
     * the current image as it is.
     */
    private void setUserType(AppCompatImageView teacher, int userType) {
        switch (userType){
            case 0:
                teacher.setImageResource(R.drawable.user);
                break;
            case 1:
                teacher.setImageResource(R.drawable.teacher);
                break;
            case 2:
                teacher.setImageResource(R.drawable.admin);
                break;
        }
    }

    /**
     * Both callbacks get the adapter itself and an answer index, not an adapter position.
     */
    public interface CardItemClicked {
        void onLikeOrDisLikeClicked(QuestionAndAnswer questionAndAnswer, int position, boolean isLike,
                                    QADetailsAdapter adapter,ContentLoadingProgressBar progressBar);
        void onEditOrDeleteQuestionClicked(QADetailsAdapter adapter, QuestionAndAnswer questionAndAnswer,
                                           int position, boolean isEdit);
    }

    /**
     * Placeholder row that stands at position 1 when there are no answers; onBindViewHolder binds
     * nothing to it.
     */
    class EmptyAnswerViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout emptyLayout;
        EmptyAnswerViewHolder(View itemView) {
            super(itemView);
            emptyLayout = itemView.findViewById(R.id.empty_list);
        }

    }
}
