/*
 * Drives the recording screens under Robolectric with a synthetic microphone, then checks the
 * saved WAV file, the coin count, popups, achievements and the share intent that result. feed
 * installs a ShadowAudioRecord source that yields a 440 Hz tone for a set number of bytes and
 * silence after it. record and listen tap a record button and then poll until the popup or status
 * text shows the work has ended, so each test calls feed before tapping. State is read through
 * MainActivity's static fields and the helpers from AppRun.
 */
package com.telratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WEnums;
import com.telratro.utils.SoundUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RecordTest extends AppRun {
    /**
     * Feeds the recorder a 440 Hz tone for loudBytes bytes of 16-bit sound, then silence; each
     * read takes readMillis.
     */
    private void feed(int loudBytes, int readMillis) {
        // pos is a one-element array so the anonymous source can advance it between reads; it
        // counts bytes across all reads, so the tone stops after loudBytes bytes in total, not per
        // read.
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    int k = pos[0] + i;
                    // k / 2 is the sample index, since each 16-bit sample takes two bytes; at
                    // 44100 samples a second, loudBytes 132300 gives 66150 samples, 1.5 s of tone.
                    short v = k < loudBytes ? (short) (10000 * Math.sin(2 * Math.PI * 440 * (k / 2) / 44100.0)) : 0;
                    // Little-endian: an even byte gets the low 8 bits of v through the cast, and
                    // the odd byte of the same sample gets v >> 8.
                    buf[offset + i] = (byte) (k % 2 == 0 ? v : v >> 8);
                }
                pos[0] += size;
                try {
                    // readMillis paces the reads; 0 lets a recording run through at once, while 5
                    // keeps it running long enough for a test to act mid-recording.
                    Thread.sleep(readMillis);
                } catch (InterruptedException e) {
                }
                // Every read reports the full size, so the recorder never sees a short read or an
                // error code.
                return size;
            }
        });
    }

    private File wavFile() {
        return new File(activity.getExternalFilesDir(null), "wav.wav");
    }

    private void record(int loudBytes) throws Exception {
        feed(loudBytes, 0);
        tap(R.id.rec_btn);
        // Polls up to 100 rounds of 20 ms sleep plus idling, then asserts the popup closed, so the
        // recording must end by itself without a second tap.
        for (int i = 0; i < 100 && recording(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertFalse(recording());
    }

    private boolean recording() {
        // Recording counts as under way only while the popup is shown and popupType is still
        // Record.
        return MainActivity.popupType == WEnums.PopupType.Record && shown(R.id.popup);
    }

    @Test
    public void speechBecomesCatClipOfSameLength() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.choose_record);
        record(132300);
        // Strips the 44-byte WAV header and divides by bytes per second; integer division means
        // any length from 1 s to just under 2 s passes, and the 1.5 s of tone falls there.
        long seconds = (wavFile().length() - 44) / (SoundUtils.SAMPLE_RATE * 2);
        assertEquals(1, seconds);
        assertEquals("3", text(R.id.money_all_count));
        assertFalse(shown(R.id.play_btn_hider));
        assertEquals("1", MainActivity.sFun.getVar("achieve_2"));

        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener must be set before the click, so the first player created, players.get(0),
        // is the one the play button makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(DataSource.toDataSource(wavFile().getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void silenceGivesNothingAndLongSpeechStopsByItself() throws Exception {
        launch();
        tap(R.id.choose_record);
        // Silence alone saves no file, pays no coins and leaves the play button hidden.
        record(0);
        assertFalse(wavFile().exists());
        assertEquals("0", text(R.id.money_all_count));
        assertTrue(shown(R.id.play_btn_hider));

        // 2000000 bytes is about 22.7 s of tone at 88200 bytes a second; the recording still ends
        // without a tap, and the clip keeps over 200000 bytes.
        record(2000000);
        assertTrue(wavFile().length() > 200000);
        assertEquals("3", text(R.id.money_all_count));

        // At 5 ms a read, the recording is still running after 100 ms, so the progress bar can be
        // checked before popup_record stops it by hand.
        feed(2000000, 5);
        tap(R.id.rec_btn);
        Thread.sleep(100);
        idle(50);
        assertTrue(shown(R.id.popup_rec));
        assertTrue(((android.widget.ProgressBar) activity.findViewById(R.id.popup_record_back)).getProgress() > 0);
        tap(R.id.popup_record);
        Thread.sleep(100);
        idle(1000);
        assertFalse(shown(R.id.popup));
    }

    @Test
    public void leavingWhileRecordingStopsItAndPaysNothing() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.choose_record);
        // A silent source at 5 ms a read keeps the recording open, so back is pressed
        // mid-recording; leaving must then save nothing and pay nothing.
        feed(0, 5);
        tap(R.id.rec_btn);
        Thread.sleep(100);
        activity.onBackPressed();
        Thread.sleep(100);
        idle(3000);
        assertFalse(shown(R.id.popup));
        assertFalse(wavFile().exists());
        assertEquals("0", text(R.id.money_all_count));
    }

    @Test
    public void lockedVoiceOffersBuy() {
        launch();
        tap(R.id.choose_record);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.cats_record_layout);
        // The voice at index 1 of the first row is locked at launch, so tapping its image opens
        // the Buy popup instead of choosing the voice.
        tap(((ViewGroup) rows.getChildAt(0)).getChildAt(1).findViewById(R.id.record_img));
        assertEquals(WEnums.PopupType.Buy, MainActivity.popupType);
        assertEquals(WEnums.UnityType.CatVoice, MainActivity.unityType);
        assertEquals(1, MainActivity.unityOpenId);
    }

    @Test
    public void translationLimitReachesAchievementToShare() throws Exception {
        launch();
        tap(R.id.popup_close);
        tap(R.id.choose_record);
        // Three 1.5 s recordings: the first two open no popup, and the third reaches the count of
        // 3 and opens the Achieve popup.
        record(132300);
        record(132300);
        assertFalse(shown(R.id.popup));
        record(132300);
        assertEquals(WEnums.PopupType.Achieve, MainActivity.popupType);
        assertTrue(shown(R.id.popup));
        assertEquals("3 phrases translated", text(R.id.popup_text));
        ImageView img = (ImageView) activity.findViewById(R.id.popup_img);
        // The drawable is compared by the resource id it was created from, since Drawable objects
        // don't compare by content.
        assertEquals(R.drawable.ach_03, shadowOf(img.getDrawable()).getCreatedFromResId());

        tap(R.id.popup_button);
        // The share button starts a chooser for a result; the ACTION_SEND intent itself is wrapped
        // in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I play in Cat Translator! Unknown cat - 3 phrases translated! #cattranslator "
                + activity.getString(R.string.share_link), share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream must point at a file that was actually written.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertEquals("1", MainActivity.sFun.getVar("achieve_5"));

        tap(R.id.popup_close);
        tap(R.id.choose_achieve);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.achieve_layout);
        // Rows keep a fixed order: index 2 is the achievement just earned, and tapping it reopens
        // its popup text.
        assertEquals(6, list.getChildCount());
        assertEquals("3/3", ((TextView) list.getChildAt(2).findViewById(R.id.achieve_count)).getText());
        assertEquals("1/3", ((TextView) list.getChildAt(5).findViewById(R.id.achieve_count)).getText());
        assertEquals("Play 10 commands", ((TextView) list.getChildAt(1).findViewById(R.id.achieve_text)).getText());
        tap(list.getChildAt(2));
        assertEquals("3 phrases translated", text(R.id.popup_text));
    }

    private String listen(int loudBytes) throws Exception {
        feed(loudBytes, 0);
        tap(R.id.reverse_rec_btn);
        // Polls while the placeholder text is still shown, up to 100 rounds; if it never changes,
        // the placeholder itself is returned.
        for (int i = 0; i < 100 && text(R.id.reverse_text).equals("Listening…"); i++) {
            Thread.sleep(20);
            idle(100);
        }
        return text(R.id.reverse_text);
    }

    @Test
    public void catSoundBecomesPhrasePickedFromRecording() throws Exception {
        launch();
        tap(R.id.choose_reverse_record);
        List<String> phrases = Arrays.asList(activity.getResources().getStringArray(R.array.human_phrases));
        String longMeow = listen(132300);
        String shortMeow = listen(44100);
        assertTrue(phrases.contains(longMeow));
        assertTrue(phrases.contains(shortMeow));
        // The phrase depends on the recording, not on chance: different lengths give different
        // phrases and a repeated length gives the same one.
        assertNotEquals(longMeow, shortMeow);
        assertEquals(longMeow, listen(132300));
        assertEquals("Nothing heard. Try again!", listen(0));
    }

    @Test
    public void soundHelpersKeepTheirRules() throws Exception {
        launch();
        // getPeak reads little-endian 16-bit samples: 0x00,0x80 forms -32768 and 0x01,0x00 forms
        // 1, so the peak magnitude is 32768.
        assertEquals(32768, SoundUtils.getPeak(new byte[]{0, 0, 0, (byte) 0x80, 1, 0}));
        byte[] data = new byte[2500];
        // Parts are 1024-byte chunks: 2500 bytes give two full parts and part 2 of 2500 - 2048 =
        // 452 bytes, while part 3 starts past the end and gives null.
        assertEquals(452, SoundUtils.getPart(2, data, 1024).length);
        assertNull(SoundUtils.getPart(3, data, 1024));
        assertEquals(1250, SoundUtils.convertWav(data, 44100).length);

        String[] files = new String[30];
        for (int i = 0; i < 30; i++) {
            files[i] = "00" + (i + 1) + ".wav";
        }
        // With 5, the clip is expected to open with files[5], 006.wav, so its first 1000 bytes
        // must match that asset's bytes just past its 44-byte header.
        byte[] clip = SoundUtils.createWav(activity, 30000, files, 5, 1);
        assertEquals(30000, clip.length);
        InputStream in = activity.getAssets().open("006.wav");
        byte[] sample = in.readAllBytes();
        assertArrayEquals(Arrays.copyOfRange(sample, 44, 1044), Arrays.copyOfRange(clip, 0, 1000));

        File out = new File(activity.getCacheDir(), "t.wav");
        SoundUtils.saveToWav(clip, out.getPath());
        byte[] wav = Files.readAllBytes(out.toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        // saveToWav adds a 44-byte header, so 30000 data bytes make a 30044-byte file; only the
        // low two bytes of the rate field at offset 24 are read, which covers rates below 65536.
        assertEquals(30044, wav.length);
        assertEquals(SoundUtils.SAMPLE_RATE, (wav[24] & 0xff) | (wav[25] & 0xff) << 8);
    }
}
