/*
 * Shows a verification-code control that switches between a send button and a seconds countdown.
 * setState(1, …) shows the send frame, and setState(2, n) shows the countdown frame and starts an
 * n-second CountdownTimer that ticks once a second. Tapping send calls the listener's onResend and
 * hides the host activity's not-received hint. With 30 seconds left, the listener gets
 * onStateChange(0) and the hint is shown. When the timer finishes, the send frame returns with the
 * resend label and the listener gets onStateChange(1). The host activity must be
 * PersonalSettingChagePhoneTwo, because the code casts getActivity() to it.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseFragment;

/**
 * Holds three stacked frames: sendFrame is the sending state and countdownFrame is the countdown.
 * setState shows one of them and hides the other two.
 */
public class VerificationCountdownFragment extends BaseFragment{

    Button sendButton;
    TextView countdownText;
    ImageView loadingView;
    public CountdownTimer countdownTimer;
    /**
     * The send click checks this for null but the timer callbacks do not, so setListener has to
     * run before setState(2, …) starts a countdown.
     */
    private CountdownListener countdownListener;
    FrameLayout loadingFrame,sendFrame,countdownFrame;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verification_countdown, container, false);
        loadingView = (ImageView) view.findViewById(R.id.iv_countdown_loading);
        sendButton = (Button) view.findViewById(R.id.send_identifying_code);
        countdownText = (TextView) view.findViewById(R.id.r3_texiview_60s);
        loadingFrame = (FrameLayout) view.findViewById(R.id.fram0);
        sendFrame = (FrameLayout) view.findViewById(R.id.fram1);
        countdownFrame = (FrameLayout) view.findViewById(R.id.fram2);
        return view;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countdownListener != null) {
                    countdownListener.onResend();
                }
                ((PersonalSettingChagePhoneTwo)getActivity()).setNotReceiveVisible(false);
            }
        });
    }

    /**
     * Any state other than 1 or 2 changes nothing. duration is in seconds.
     */
    public void setState(int state, int duration) {
        if (state ==  1) {
            showSendingState();
        } else if (state == 2) {
            countdownFrame.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.GONE);
            sendFrame.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            // Seconds are converted to milliseconds here, for example 60 becomes 60000.
            startCountdown(duration * 1000);
        }
    }

    private void showSendingState() {
        sendFrame.setVisibility(View.VISIBLE);
        loadingFrame.setVisibility(View.GONE);
        countdownFrame.setVisibility(View.GONE);
        Log.e("awdx","----------fram1--------"+sendFrame);
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    // 开始倒计时
    public void startCountdown(int millis) {
        // Cancelling the earlier timer keeps two timers from writing to countdownText and firing
        // the listener twice.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // The one-second interval lets onTick show a whole-second count.
        countdownTimer = new CountdownTimer(millis, 1000);
        countdownTimer.start();
    }

    public void setListener(CountdownListener listener) {
        this.countdownListener = listener;
    }

    @Override
    public void release() {
        super.release();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (loadingView != null) {
            loadingView.clearAnimation();
            // Resource id 0 removes the view's background drawable.
            loadingView.setBackgroundResource(0);
            loadingView = null;
        }
    }

    public interface CountdownListener {

        void onResend();

        void onStateChange(int step);
    }

    /**
     * A non-static inner class, so its callbacks can reach the fragment's views and listener.
     */
    public class CountdownTimer extends CountDownTimer {

        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showSendingState();
            sendButton.setText("重发");
            countdownListener.onStateChange(1);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, for example 59400 ms becomes "59s".
            countdownText.setText((millisUntilFinished / 1000)+"s");

            // This matches only while the remaining time is between 30000 and 30999 ms.
            if ((millisUntilFinished / 1000) == 30) {
                countdownListener.onStateChange(0);
                ((PersonalSettingChagePhoneTwo)getActivity()).setNotReceiveVisible(true);
            }
        }
    }
}
