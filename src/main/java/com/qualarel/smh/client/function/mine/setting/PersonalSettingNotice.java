/*
 * Notification settings screen with three switches, for message receipt, bell and vibration, each
 * mirrored to a flag in ClientApplication. initData sets each switch from its stored flag, and
 * each change listener writes the new state back. Turning bell or vibration on also gives a
 * one-time preview: the raw sound resource is played once, or the device vibrates for 200 ms.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.SlipButton;
import com.qualarel.smh.client.views.TitleBar;

import java.io.IOException;

/**
 * 消息设置
 */
public class PersonalSettingNotice extends BaseActivity {
    private SlipButton msgSwitch;
    private SlipButton bellSwitch;
    private SlipButton vibrateSwitch;


    @Override
    public void initData() {

        // Each switch is set from its stored flag, so the screen opens showing the saved settings.
        if (ClientApplication.getInstance().isReceiveEnabled()) {
            msgSwitch.setCheck(true);
        } else {
            msgSwitch.setCheck(false);
        }
        if (ClientApplication.getInstance().isBellEnabled()) {
            bellSwitch.setCheck(true);
        } else
            bellSwitch.setCheck(false);
        if (ClientApplication.getInstance().isVibratorEnabled()) {
            vibrateSwitch.setCheck(true);
        } else {
            vibrateSwitch.setCheck(false);

        }
    }

    @Override
    public void initListener() {
        msgSwitch.setOnCheckChangeListener(new SlipButton.OnCheckChangeListener() {

            @Override
            public void onChanged(boolean checkState) {
                ClientApplication.getInstance().setReceiveEnabled(checkState);
            }
        });
        bellSwitch.setOnCheckChangeListener(new SlipButton.OnCheckChangeListener() {

            @Override
            public void onChanged(boolean checkState) {
                ClientApplication.getInstance().setBellEnabled(checkState);
                if (checkState) {
                    // A new player is made for each preview and released when playback completes,
                    // or at once if loading the resource throws an IOException.
                    MediaPlayer mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.sound);
                    try {
                        // Offset and length are needed because openRawResourceFd gives a
                        // descriptor into the packaged file, not one for the sound alone.
                        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mPlayer.prepare();
                        afd.close();
                        mPlayer.setLooping(false);
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mPlayer.start();
                    } catch (IOException e) {
                        mPlayer.release();
                    }
                }
            }
        });
        vibrateSwitch.setOnCheckChangeListener(new SlipButton.OnCheckChangeListener() {

            @Override
            public void onChanged(boolean checkState) {
                ClientApplication.getInstance().setVibratorEnabled(checkState);
                if (checkState) {
                    Vibrator vibrator = (Vibrator) getApplication().getApplicationContext()
                            .getSystemService(getApplication().VIBRATOR_SERVICE);
                    // A single 200 ms vibration as feedback that vibration is now on.
                    vibrator.vibrate(200);
                }
            }
        });
    }

    @Override
    public void initView() {

        setContentView(R.layout.personal_setting_notice);
        TitleBar.addTitle(this, getString(R.string.didi_setting_cen_notice));
        msgSwitch = (SlipButton) findViewById(R.id.sbPSNMsgNotice);
        bellSwitch = (SlipButton) findViewById(R.id.sbPSNBellNotice);
        vibrateSwitch = (SlipButton) findViewById(R.id.sbPSNVibratorNotice);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
