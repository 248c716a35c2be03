/*
 * Records the user through the microphone and answers with a clip built from the chosen voice's
 * sound files. The record button opens the Record popup and starts a thread that keeps the latest
 * REC_LENGTH bytes in wav and posts each chunk's level to the UI thread. There the level moves the
 * popup bar and can schedule stopRun. stopRec joins the thread and calls meow, which measures the
 * loud stretch, then saves and loads the clip and uncovers the play button. The voice grid sets
 * curentCat, previews a voice and offers an ad for locked ones.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.funxl.cattranslator.R;
import com.funxl.cattranslator.SoundEngine;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordFragment extends Fragment {
    private static String LOG_TAG;

    private ImageView playBtn;
    /**
     * Its listener consumes every touch; it is shown while recording and when meow finds no
     * phrase, and hidden once a clip is saved.
     */
    private ImageView playBtnHider;
    private ImageView recBtn;
    private View currentView;

    private Thread recordThread;
    private AudioRecord audioRecord;
    private LinearLayout catsRecordLayout;
    /**
     * Zero-based index of the selected voice; initViews resets it to 0 and meow passes it to
     * createWav.
     */
    private int curentCat = 1;
    /**
     * One selection marker per grid image, in creation order; a click resets all of them before
     * marking one.
     */
    private ArrayList<ImageView> catActive = new ArrayList<ImageView>();
    /**
     * volatile because the record thread reads it while the UI thread clears it.
     */
    private volatile boolean isReading = false;
    /**
     * Written by the record thread and read by meow only after stopRecording has joined that
     * thread.
     */
    private byte[] wav = new byte[WConstants.REC_LENGTH];
    /**
     * Smoothed level, read and written only inside runnables on the UI thread.
     */
    private int lastPeak = 0;

    /**
     * Default rate, replaced by the recorder's own rate once one is found, and passed to
     * convertWav.
     */
    int sampleRateRec = 44100;
    private String[] files = new String[3 * 10];

    public RecordFragment(){
        // The prefix is fixed, so the names run 001.wav to 009.wav, then 0010.wav to 0030.wav.
        for (int i = 0; i < 30; i++) {
            files[i] = "00" + (i+1) + ".wav";
        }

        // Kept as one instance because removeCallbacks removes only posts of that same Runnable.
        stopRun = new Runnable() {
            @Override
            public void run() {
                stopRec();
            }
        };

        // Bound to the Looper of the thread that constructs the fragment, so stopRun posts run on
        // that thread.
        progressHdl = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        currentView = view;
        initViews();
    }

    /**
     * Runs on each view creation: asks MainActivity to request RECORD_AUDIO, wires the buttons and
     * rebuilds the voice grid, so lock state reflects buyer only as of this call.
     */
    public void initViews(){
        ((MainActivity)getActivity()).requestPermStart(new String[]{Manifest.permission.RECORD_AUDIO});

        ((AutoResizeTextView)currentView.findViewById(R.id.cats_record_text)).setTypeface(MainActivity.fontRegular);
        ((AutoResizeTextView)currentView.findViewById(R.id.rec_btn_text)).setTypeface(MainActivity.fontRegular);
        ((AutoResizeTextView)currentView.findViewById(R.id.play_btn_text)).setTypeface(MainActivity.fontRegular);

        playBtnHider = currentView.findViewById(R.id.play_btn_hider);
        // Dark tint at alpha 100 of 255.
        playBtnHider.setColorFilter(Color.argb(100, 10, 10, 10));
        playBtnHider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        playBtn = currentView.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays what SoundEngine holds; meow loads the saved clip into slot 0 before
                // uncovering this button.
                SoundEngine.getInstance().cStartAllSounds();
            }
        });

        recBtn = currentView.findViewById(R.id.rec_btn);
        recBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindow.showPopup(WEnums.PopupType.Record, getActivity().getString(R.string.say));
                // Drops any stop left over from an earlier recording before the new one begins.
                progressHdl.removeCallbacks(stopRun);
                progressHdl.removeMessages(1);
                playBtnHider.setVisibility(View.VISIBLE);
                startRecording();
            }
        });

        catsRecordLayout = currentView.findViewById(R.id.cats_record_layout);
        // Cleared first so a rebuilt view does not get a second grid.
        catsRecordLayout.removeAllViews();

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives the grayscale filter used on locked voices.
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayStyle = new ColorMatrixColorFilter(matrix);

        final int activeId = getActivity().getResources().getIdentifier("but_voice_sound_act", "drawable", getActivity().getPackageName());
        final int notActiveId = getActivity().getResources().getIdentifier("but_voice_sound", "drawable", getActivity().getPackageName());

        LinearLayout layout = null;
        for (int i = 0; i < WConstants.RECORD_COUNT; i++) {
            int catImdId = getActivity().getResources().getIdentifier("voice_" + (i + 1), "drawable", getActivity().getPackageName());

            // A new weighted row every third image: with RECORD_COUNT 6, images 0 to 2 fill the
            // first row and 3 to 5 the second.
            if (i % 3 == 0) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp_layout.weight = 1;
                layout.setLayoutParams(lp_layout);
                catsRecordLayout.addView(layout);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            final View recLayout = getActivity().getLayoutInflater().inflate(R.layout.record, null, false);

            recLayout.setLayoutParams(lp);

            final ImageView cat = recLayout.findViewById(R.id.record_img);
            final ImageView cat_active = recLayout.findViewById(R.id.record_active);

            cat.setImageResource(catImdId);
            // Voice 0 starts selected and is the one voice open without a buyer check.
            if(i == 0) {
                cat_active.setImageResource(activeId);
                curentCat = i;
            }

            catActive.add(cat_active);
            final int finalI = i;
            cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((finalI > 0 && MainActivity.buyer.checkVoice(finalI)) || finalI == 0) {
                        curentCat = finalI;
                        for (int j = 0; j < catActive.size(); j++) {
                            catActive.get(j).setImageResource(notActiveId);
                        }
                        cat_active.setImageResource(activeId);

                        // The preview name comes from the voice string array at the same index and
                        // is resolved as a raw resource in playRaw.
                        playRaw(getActivity().getResources().getStringArray(R.array.voice)[finalI]);
                    } else {
                        // Locked voice: shows the ad and records the type and index in
                        // MainActivity's static fields.
                        MainActivity.unityAd.show();
                        MainActivity.unityType = WEnums.UnityType.CatVoice;
                        MainActivity.unityOpenId = finalI;
                    }
                }
            });

            // The lock look is applied only while building, so it changes only when initViews runs
            // again.
            if(i > 0 && !MainActivity.buyer.checkVoice(i)){
                recLayout.findViewById(R.id.record_lock).setVisibility(View.VISIBLE);
                cat.setColorFilter(grayStyle);
                cat_active.setColorFilter(grayStyle);
            }

            // Always true, because i = 0 creates the first row.
            if(layout != null) {
                layout.addView(recLayout);
            }
        }
    }

    private Handler progressHdl;
    private Runnable stopRun;
    /**
     * Runs on the UI thread: after silence, when the buffer fills, or from the popup's buttons.
     */
    public void stopRec(){
        stopRecording();
        progressHdl.removeCallbacks(stopRun);
        progressHdl.removeMessages(1);
        PopupWindow.closePopup();
        MainActivity.popupWindow.popupRecordBg.setProgress(0);
        // After the record popup is closed, so an achievement popup that meow opens stays open.
        meow();
    }

    private MediaPlayer mediaPlayer = null;

    /**
     * Releases any earlier preview before creating a new player for the raw resource named id.
     */
    public void playRaw(String id){
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        int sampleId = getActivity().getResources().getIdentifier(id, "raw", getActivity().getPackageName());
        mediaPlayer = MediaPlayer.create(getActivity(), sampleId);
        mediaPlayer.start();
    }

    private void meow() {
        // Starts at the first byte that is nonzero and even. New chunks go to the tail of the
        // zero-filled wav, so a short recording leaves leading zeros that this skips; with no
        // match the whole buffer is used.
        byte[] _wav = wav;
        for(int i = 0; i < wav.length; i++) {
            if (wav[i] != 0 && wav[i] % 2 == 0) {
                _wav = Arrays.copyOfRange(wav, i, wav.length);
                break;
            }
        }

        _wav = SoundUtils.convertWav(_wav, sampleRateRec);
        int i = 0;
        // One peak per 1024-byte part, until getPart returns null.
        byte[] buf = SoundUtils.getPart(i, _wav, 1024);
        List<Integer> peaks = new ArrayList<Integer>();
        while (buf != null) {
            peaks.add(SoundUtils.getPeak(buf));
            i++;
            buf = SoundUtils.getPart(i, _wav, 1024);
        }

        for(i = 0; i < peaks.size(); i++) {
            if (peaks.get(i) > WConstants.PHRASE_THRESHOLD) {
                peaks.set(i, 1);
            } else {
                peaks.set(i, 0);
            }
        }

        // Bridges short gaps: a 0 after a 1, with a 1 in one of the next two places, sets that
        // place and the next two to 1, so 1 0 1 and 1 0 0 1 both become all ones. Out-of-range
        // indexes at i = 0 or near the end are caught and that place is skipped.
        for(i = 0; i < peaks.size(); i++) {
            try {
                if ((peaks.get(i - 1) == 1 && peaks.get(i) == 0 &&
                        (peaks.get(i + 2) == 1 || peaks.get(i + 1) == 1))) {
                    peaks.set(i, 1);
                    peaks.set(i + 1, 1);
                    peaks.set(i + 2, 1);
                }
            } catch(Exception e){}
        }

        StringBuilder builder = new StringBuilder();
        for(Integer p : peaks){
            builder.append(p);
        }
        String peaksStr = builder.toString();

        // size is the distance in 1024-byte parts between the first and last run of ten 1s:
        // 0111111111111000 gives first 1 and last 3, so size 2048. No run, or one run of exactly
        // ten, gives 0.
        int first = peaksStr.indexOf("1111111111");
        int last = peaksStr.lastIndexOf("1111111111");
        int size = (last - first) * 1024;

        // Built before the size check, so it runs even at size 0; 30 / RECORD_COUNT passes 5.
        byte[] newWav = SoundUtils.createWav(getActivity(), size, files, files.length / WConstants.RECORD_COUNT, curentCat);

        // Zero size keeps the play cover up and skips the save, reward and achievement.
        if(size == 0) {
            playBtnHider.setVisibility(View.VISIBLE);
        } else {
            // meow runs on the UI thread through stopRec, so these runOnUiThread blocks execute at
            // once, in order.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playBtnHider.setVisibility(View.INVISIBLE);
                    MainActivity.setMoney(3);
                }
            });

            // Overwrites the same file in the app's external files dir each time, then loads it
            // into SoundEngine slot 0.
            SoundUtils.saveToWav(newWav, getActivity().getExternalFilesDir(null) + "/wav.wav");
            SoundEngine.getInstance().cLoadSound(0, getActivity().getExternalFilesDir(null) + "/wav.wav");

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = Achieves.setAchieve(WEnums.AchieveTypes.TranslateMessage);

                    // A position of 0 or more indexes achieveShare for the popup; below 0 nothing
                    // is shown.
                    if (position >= 0) {
                        Achieves.showAchieve(R.drawable.ach_03, MainActivity.achieveShare[position]);
                    }
                }
            });
        }
    }

    private void startRecording() {
        // Created once and reused for later recordings until onDestroy releases it.
        if (audioRecord == null) {
            audioRecord = SoundUtils.findAudioRecord();
            if (audioRecord != null) {
                sampleRateRec = audioRecord.getSampleRate();
            }
        }
        // Set before the thread starts, so a stop that comes first is not lost.
        isReading = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no recorder the thread ends at once and wav keeps its earlier content.
                if(audioRecord != null) {
                    try {
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared for each recording so no bytes from an earlier one remain.
                    Arrays.fill(wav, (byte) 0);
                    final byte[] myBuffer = new byte[WConstants.BUF_SIZE];

                    int totalCount = 0;
                    while (isReading) {
                        if(audioRecord == null) {
                            return;
                        }
                        final int readCount = audioRecord.read(myBuffer, 0, WConstants.BUF_SIZE);
                        totalCount += readCount;
                        final int peak = SoundUtils.getPeak(myBuffer);

                        // Posted to the popup's view so it runs on the UI thread, where
                        // progressHdl and lastPeak are also used.
                        MainActivity.popupWindow.popupRecordBg.post(new Runnable() {
                            @Override
                            public void run() {
                                // Readings still queued after a stop neither move the bar nor
                                // schedule another stop.
                                if (!isReading) {
                                    return;
                                }
                                int p = peak;
                                // Rises at once but falls slowly: from 10000, a new peak of 2000
                                // gives 2000 + 8000 * 0.8 = 8400.
                                if(lastPeak > p) {
                                    p = (int)(p + (lastPeak - p) * 0.8);
                                }
                                lastPeak = p;

                                // A level under 3000 with no message 1 pending sends message 1 and
                                // posts stopRun for two seconds later. Any other reading, loud or
                                // quiet while message 1 is queued, removes every pending stopRun
                                // and message 1.
                                if(lastPeak < 3000 && !progressHdl.hasMessages(1)) {
                                    progressHdl.sendEmptyMessage(1);
                                    progressHdl.postDelayed(stopRun, 2000);
                                } else {
                                    progressHdl.removeCallbacks(stopRun);
                                    progressHdl.removeMessages(1);
                                }

                                // The bar shows level / 200, so 8400 gives 42.
                                MainActivity.popupWindow.popupRecordBg.setProgress(p / 200);
                            }
                        });

                        // Stops once REC_LENGTH bytes have been read in total. The loop exits at
                        // the next isReading check, after this chunk is stored, and stopRec runs
                        // on the UI thread.
                        if (totalCount >= WConstants.REC_LENGTH) {
                            isReading = false;
                            progressHdl.post(stopRun);
                        }

                        // Shifts wav left by readCount and copies the new chunk into the tail,
                        // keeping the newest REC_LENGTH bytes; a 4096-byte read moves old bytes
                        // from index 4096 on to the front. Index errors are caught per byte.
                        for (int i = 0; i < WConstants.REC_LENGTH; i++) {
                            try {
                                if (i < WConstants.REC_LENGTH - readCount) {
                                    wav[i] = wav[i + readCount];
                                } else {
                                    wav[i] = myBuffer[i - WConstants.REC_LENGTH + readCount];
                                }
                            } catch (Exception e) {}
                        }
                    }

                    try {
                        audioRecord.stop();
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    // Cleared so stopRecording skips the join once this thread has ended.
                    recordThread = null;
                }
            }
        });

        recordThread.start();
    }

    public void stopRecording() {
        isReading = false;
        // Waits for the record thread to store its last chunk, so wav is whole when meow reads it.
        Thread thread = recordThread;
        if (thread != null) {
            try {
                // An interrupt ends the wait early and is otherwise ignored.
                thread.join();
            } catch (InterruptedException e) {}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling makes the next startRecording create a new recorder.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
            recordThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // mediaPlayer is null when nothing was previewed; the exception from that release is
        // caught.
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch(Exception e){}

        super.onStop();
        // Stops a recording in progress, cancels any pending stop and resets the popup progress.
        stopRecording();
        progressHdl.removeCallbacks(stopRun);
        progressHdl.removeMessages(1);
        PopupWindow.closePopup();
        MainActivity.popupWindow.popupRecordBg.setProgress(0);
    }
}
