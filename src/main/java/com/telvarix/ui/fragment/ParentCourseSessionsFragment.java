/*
 * Base fragment that draws a user's course score on a seek bar. Progress marks the pass score,
 * secondary progress marks the user's score, and labels with arrows are moved above those two
 * points. userCourse must be set before initScore is called. initScore binds the views, writes the
 * texts, picks the pass or fail bar drawable and registers a layout listener that positions the
 * labels once widths are measured.
 */
package com.telvarix.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.util.Utils;
import com.view.IconTextView;

/**
 * فرگمنت پایه برای نمایش امتیاز کاربر در جلسات دوره
 */
public class ParentCourseSessionsFragment extends Fragment {
    /**
     * متغیر های سراسری مورد استفاده در کنترل امتیاز دهی
     */
    protected Float minScore;
    protected TextView txvPassScoreTitle;
    protected TextView txvUserScoreTitle;
    protected IconTextView iconArrowUp;
    protected IconTextView iconArrowDown;
    protected IconTextView iconGraduation;
    protected RelativeLayout layoutPassScoreTitle;
    /**
     * Its maximum comes from the layout; getMax() is the divisor for both label positions and must
     * not be zero.
     */
    protected SeekBar seekbarScore;

    /**
     * اطلاعات دوره کاربر
     */
    protected UserCourses userCourse;

    /**
     * متود ست کردن شمای امتیازدهی
     */
    protected void initScore() {

        // Without an inflated view nothing is bound and no layout listener is added.
        if (getView() == null) return;

        layoutPassScoreTitle = getView().findViewById(R.id.layoutPassScoreTitle);
        txvPassScoreTitle = getView().findViewById(R.id.txvPassScoreTitle);
        iconArrowUp = getView().findViewById(R.id.iconArrowUp);
        iconArrowDown = getView().findViewById(R.id.iconArrowDown);
        iconGraduation = getView().findViewById(R.id.iconGraduation);
        seekbarScore = getView().findViewById(R.id.seekbarScore);

        txvUserScoreTitle = getView().findViewById(R.id.txvScoreTitle);
        String score = getString(R.string.score) + " ";
        // The user score is rounded for display, e.g. UserScore 72.6 gives "( 73 )" after the
        // score label.
        score += "( " + String.format(Utils.locale, "%d )", Math.round(userCourse.UserScore));
        txvUserScoreTitle.setText(score);

        // With no positive MinScore, the bar keeps its layout progress and drawable, and the pass
        // title keeps its layout text.
        if (seekbarScore != null && userCourse.MinScore > 0) {
            // اگر PassScore دخیره شده باشد سیک بار و متن آن بر اساس امتیاز نمایش داده میشوند
            minScore = (float) userCourse.MinScore;



            //دخیره امتیاز کاربر
            seekbarScore.setSecondaryProgress(Math.round(userCourse.UserScore));//مقدار stop بار دوم(کاربر) را مساوی امتیاز کاربر میکنیم
            seekbarScore.setProgress(Math.round(userCourse.MinScore));//مقدار stop بار اول(pass) را مساوی min امتیاز میکنیم

            //تنظیمات مربوط به progress pass
            String info = getString(R.string.score_pass) + "( " + userCourse.MinScore + " )";
            txvPassScoreTitle.setText(info);

            // A user score equal to the pass score counts as a pass.
            if (minScore <= userCourse.UserScore)
                seekbarScore.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_pass));
            else
                seekbarScore.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_fail));

        }


        // Without a seek bar there is nothing to position against, so only the score text is set.
        if (seekbarScore == null) return;

        //پس از چیدمان، عنوان ها و فلش ها بر اساس موقعیت سیک بار جابجا میشوند
        final ViewTreeObserver observer = seekbarScore.getViewTreeObserver();
        // The listener is never removed, so the labels are repositioned on every layout pass of
        // the tree.
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        /*Set Pass Title***/
                        int halfPassTitleWidth = layoutPassScoreTitle.getMeasuredWidth() / 2;
                        // Maps progress to pixels over the track width minus both thumb offsets.
                        // For example, progress 50, width 420, thumb offset 10 and max 100 give
                        // 50*400/100 = 200, and an 80-wide title then starts at x + 200 - 40 + 10,
                        // centred over the thumb.
                        int progressPixel = (seekbarScore.getProgress() * (seekbarScore.getMeasuredWidth() - 2 * seekbarScore.getThumbOffset())) / seekbarScore.getMax();
                        float textViewTitleX = seekbarScore.getX() + progressPixel - halfPassTitleWidth + seekbarScore.getThumbOffset();
                        layoutPassScoreTitle.setX(textViewTitleX);

                        /*Set Pass Arrow***/
                        iconArrowDown.setX(seekbarScore.getX() + progressPixel + seekbarScore.getThumbOffset());

                        /*Set User Score Title***/
                        if (userCourse.UserScore > 0) {

                            int halfUserTitleWidth = txvUserScoreTitle.getMeasuredWidth() / 2;
                            // The user point uses the full width with no thumb offset removed:
                            // secondary 80, width 420 and max 100 give 336, and a 100-wide title
                            // starts at x + 336 - 50 + 5 = x + 291.
                            progressPixel = (seekbarScore.getSecondaryProgress() * seekbarScore.getMeasuredWidth()) / seekbarScore.getMax();

                            textViewTitleX = seekbarScore.getX() + progressPixel - halfUserTitleWidth + seekbarScore.getThumbOffset() / 2;
                            float imageArLeft = seekbarScore.getX() + progressPixel - iconArrowUp.getMeasuredWidth() / 2;

                            // Right-most start that keeps the title inside the bar; it is compared
                            // with an X that includes the bar's own position.
                            int offset = seekbarScore.getMeasuredWidth() - txvUserScoreTitle.getMeasuredWidth();

                            // Near the left edge the title starts at the score point instead of
                            // centring on it; near the right edge it ends there, and the arrow's
                            // right edge moves to the point too.
                            if (textViewTitleX <= 0) {
                                textViewTitleX = seekbarScore.getX() + progressPixel;
                            } else if (textViewTitleX >= offset) {
                                textViewTitleX = seekbarScore.getX() + progressPixel - txvUserScoreTitle.getMeasuredWidth();
                                imageArLeft = seekbarScore.getX() + progressPixel - iconArrowUp.getMeasuredWidth();
                            }

                            txvUserScoreTitle.setX(textViewTitleX);

                            iconArrowUp.setX(imageArLeft);
                        }
                    }
                });
    }

}
