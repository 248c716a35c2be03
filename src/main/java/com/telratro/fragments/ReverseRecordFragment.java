/*
 * Runs one recording at a time on a background thread. The volatile isReading flag, shared by the
 * button, the thread and onStop, gates it. The thread reads BUF_SIZE blocks, tracks how many bytes
 * have passed since the last loud block, and counts loud 1024-byte chunks. When it stops, it posts
 * the count to the text view's thread for showPhrase. The AudioRecord is found once, reused for
 * later takes and freed in onDestroy.
 */
package com.telratro.fragments;

import android.Manifest;
import android.app.Fragment;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.SoundUtils;

/**
 * Cat to human: records the cat until two seconds of quiet or REC_LENGTH bytes, then shows the
 * human phrase picked by the number of loud 1024-byte chunks it heard.
 */
public class ReverseRecordFragment extends Fragment {
    private AutoResizeTextView phraseText;
    private AudioRecord audioRecord;
    /**
     * Volatile so that onStop's write is seen by the recording thread, which checks the flag on
     * every loop.
     */
    private volatile boolean isReading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reverse_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).requestPermStart(new String[]{Manifest.permission.RECORD_AUDIO});

        phraseText = view.findViewById(R.id.reverse_text);
        phraseText.setTypeface(MainActivity.fontBold);
        view.findViewById(R.id.reverse_rec_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReading) {
                    startRecording();
                }
            }
        });
    }

    private void startRecording() {
        // Looked up only on the first tap. A null result leaves the button doing nothing.
        if (audioRecord == null) {
            audioRecord = SoundUtils.findAudioRecord();
        }
        if (audioRecord == null)
            return;

        phraseText.setText(R.string.reverse_listening);
        isReading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioRecord.startRecording();
                // Two seconds of 16-bit mono sound.
                int quietLimit = audioRecord.getSampleRate() * 2 * 2;
                byte[] buf = new byte[WConstants.BUF_SIZE];
                int total = 0;
                int quiet = 0;
                int loud = 0;
                while (isReading && total < WConstants.REC_LENGTH && quiet < quietLimit) {
                    int read = audioRecord.read(buf, 0, WConstants.BUF_SIZE);
                    // A read of zero, or a negative error code from AudioRecord, ends the take.
                    if (read <= 0)
                        break;

                    total += read;
                    // A loud block resets the quiet run to zero and a quiet block adds its length,
                    // so only unbroken quiet ends the take.
                    quiet = SoundUtils.getPeak(buf) > WConstants.PHRASE_THRESHOLD ? 0 : quiet + read;
                    byte[] part;
                    // getPart walks the buffer in 1024-byte pieces until it returns null. Each
                    // piece over the threshold adds one to loud.
                    for (int i = 0; (part = SoundUtils.getPart(i, buf, 1024)) != null; i++) {
                        if (SoundUtils.getPeak(part) > WConstants.PHRASE_THRESHOLD)
                            loud++;
                    }
                }
                audioRecord.stop();
                // Cleared only after stop, so a tap can't start a new take while the recorder
                // still runs.
                isReading = false;

                final int loudParts = loud;
                // Posted to the view so the text changes on the UI thread.
                phraseText.post(new Runnable() {
                    @Override
                    public void run() {
                        showPhrase(loudParts);
                    }
                });
            }
        }).start();
    }

    private void showPhrase(int loudParts) {
        if (loudParts == 0) {
            phraseText.setText(R.string.reverse_silence);
        } else {
            String[] phrases = getResources().getStringArray(R.array.human_phrases);
            // The count picks a phrase by remainder: with 5 phrases, 12 loud chunks choose phrase
            // 2.
            phraseText.setText(phrases[loudParts % phrases.length]);
        }
    }

    @Override
    public void onStop() {
        // The loop stops at its next check. The thread then stops the recorder and still posts a
        // phrase.
        isReading = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
