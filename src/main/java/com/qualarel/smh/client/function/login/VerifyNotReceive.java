/*
 * Shows a notice after a voice code is requested and closes itself about three seconds later. The
 * timer starts in onResume and replaces any earlier one, so each return to the screen restarts the
 * three seconds. onDestroy cancels it.
 */
package com.qualarel.smh.client.function.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import com.qualarel.smh.client.R;

public class VerifyNotReceive extends FragmentActivity {
    private String tag = "VerifyNotReceive";
    private ExitCountDownTimer countDownTimer = null;
    private int delayMillis = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify_not_received);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountDown();
    }

    private void startCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Runs for 3000 ms with 1000 ms ticks. The ticks do nothing; only onFinish, which closes
        // the screen, matters.
        countDownTimer = new ExitCountDownTimer(delayMillis, 1000);
        countDownTimer.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }

    private void stopCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    class ExitCountDownTimer extends CountDownTimer{
        public ExitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            finish();
        }
    }


}
