/*
 * Runs one countdown for a quiz, held by a lazily created static singleton. A caller sets the
 * TextView, then starts the timer with a duration in milliseconds and a finish callback. Each
 * one-second tick writes the remaining time to that view and records it for availableTime.
 * stopTimer cancels the countdown and clears the running state.
 */
package com.telbeza.constellation.ui.quiz;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Timer {

    private static Timer instance;
    private CountDownTimer quizTimer;
    private long mAvailableTime;
    private Timer.TimerCallback mCallBack;
    private TextView timerText;

    public interface TimerCallback {
        void onTimerFinish();
    }

    private Timer() {

    }

    public static Timer getInstance() {
        if (instance == null) {
            instance = new Timer();
        }
        return instance;
    }

    public void startTimer(int time, final Timer.TimerCallback callBack) {
        mCallBack = callBack;
        quizTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Under an hour shows mm:ss, e.g. 900000 ms as "15:00"; otherwise hh:mm:ss, e.g.
                // 3725000 ms as "01:02:05".
                if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) <= 0) {
                    timerText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                } else {
                    timerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                }
                timerText.setTextSize(18);
                mAvailableTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                timerText.setText("Done");
                mCallBack.onTimerFinish();
            }

        };
        quizTimer.start();
    }

    public void stopTimer() {
        if (quizTimer != null) {
            quizTimer.cancel();
            quizTimer = null;
        }
    }

    /**
     * Remaining milliseconds as of the latest tick, narrowed to int; 0 before any tick.
     */
    public int availableTime() {
        return (int) mAvailableTime;
    }

    public boolean isTimerOn() {
        return quizTimer != null;
    }

    public void setTextView(TextView textView) {
        timerText = textView;
    }
}
