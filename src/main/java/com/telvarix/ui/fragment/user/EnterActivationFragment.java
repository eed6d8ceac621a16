/*
 * Shows an activation-code entry with a countdown from two minutes and passes the user's choice to
 * the host through the Code interface. A java.util.Timer ticks once a second on its own thread,
 * decrements Seconds and signals a Handler that redraws the label as minutes and seconds. On
 * reaching zero, the timer stops itself and calls wrong() through the same handler. The host can
 * fill in the code, toggle the send button and restart the timer, and onStop cancels it.
 */
package com.telvarix.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class EnterActivationFragment extends Fragment implements View.OnClickListener {
    /**
     * The attached host, cast to Code in onAttach; the button clicks and the timer's expiry call
     * into it.
     */
    Code activity;
    private EditText codeEdit;
    private TextView timerView;
    private Button sendBtn;
    /**
     * Created with the fragment, so it runs on the thread that constructed it; timer ticks reach
     * the views only through it. Example: with Seconds at 75, the label shows "01 : 15".
     */
    private Handler updateLabel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int second = Seconds % 60;
            int minuets = (Seconds / 60) % 60;
            timerView.setText(String.format(Utils.locale, "%02d : %02d", minuets, second));
        }
    };
    Timer timer;
    TimerTask timerTask;
    /**
     * Remaining seconds. Only the timer task decrements it and nothing here resets it, so
     * reScheduleTimer continues from the current value.
     */
    int Seconds = 120;

    public EnterActivationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enter_activation, container, false);
        codeEdit = view.findViewById(R.id.etCode);
        timerView = view.findViewById(R.id.txtTimer);
        sendBtn = view.findViewById(R.id.btnSend);

        sendBtn.setOnClickListener(this);
        view.findViewById(R.id.btnWrong).setOnClickListener(this);
        //Timer
        reScheduleTimer();

        return view;
    }

    public void enterCode(String code) {
        codeEdit.setText(code);
    }

    public void setEnableButton(boolean enable) {
        sendBtn.setEnabled(enable);
    }

    //ReSchedule Timer
    public void reScheduleTimer() {
        timer = new Timer();
        timerTask = new myTimerTask();
        // The first tick runs immediately, so the label starts at "01 : 59". The zero branch runs
        // on the 121st tick, about 120 seconds after start.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to Code; a host that does not implement it fails here with a
        // ClassCastException.
        this.activity = (Code) activity;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnSend) {
            // Sends whatever text is in the field, which may be empty.
            activity.activate(codeEdit.getText().toString());
        }
        else if (v.getId() == R.id.btnWrong) {
            activity.wrong();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown; nothing in this class starts it again except a call to
        // reScheduleTimer.
        timerTask.cancel();
        timer.cancel();
    }

    public interface Code {
        void activate(String code);

        void wrong();
    }

    private class myTimerTask extends TimerTask {
        public void run() {
            if (Seconds == 0) {
                // At zero, the timer is cancelled and wrong() is posted to the thread of the
                // label handler, the one that created the fragment.
                timer.cancel();
                updateLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.wrong();
                    }
                });
            } else {
                Seconds--;
                // The message carries no data; the handler reads Seconds itself.
                updateLabel.sendEmptyMessage(0);
            }
        }
    }
}
