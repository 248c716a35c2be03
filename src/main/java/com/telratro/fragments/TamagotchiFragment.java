/*
 * Runs a virtual pet screen whose fullness value drops by one every PROGRESS_TIME and rises when
 * the user spends stored gold on food. The value is persisted as a deadline in "animaltime" (now
 * plus progress periods), so it survives restarts: initViews rebuilds progress from that deadline,
 * progressRun lowers it and rewrites the deadline, and buyEat raises it and reschedules the decay.
 * setAnimal picks one of four pet stages from the value and restarts animalRun, which keeps
 * swapping the pet's drawable. showBubble shows a low or full message, or a randomly chosen wanted
 * food that plays a smile animation when eaten. onStop removes both loops and onStart runs
 * initViews again.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.amplitude.api.Amplitude;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funxl.cattranslator.R;
import com.nineoldandroids.animation.Animator;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TamagotchiFragment extends Fragment {

    public static String LOG_TAG;
    private ProgressBar progressBarGreen;
    private ProgressBar progressBarRed;
    private PercentRelativeLayout bubble;
    private ImageView bubbleImg;
    private AutoResizeTextView bubbleText;
    private LinearLayout foodLayout;      //food layout
    private ImageView animal;
    /**
     * -1 means no wanted food; otherwise it is an index into MainActivity.foodName, persisted
     * under "smileeat" with its pick time under "smileeattime".
     */
    private int smileEat = -1;
    /**
     * Pet stage from 0 to 3, set by setAnimal; each stage owns seven consecutive entries of
     * MainActivity.foodAnimal, four idle frames followed by three smile frames.
     */
    private int currentAnimal = 0;
    /**
     * Fullness value; buyEat caps it at PROGRESS_MAX_LIMIT and progressRun stops lowering it at 0.
     */
    private int progress = 0;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by onStop so onStart knows the view already exists and has to be initialised again.
     */
    private boolean stopped = false;

    private Handler progressHdl = new Handler();
    /**
     * Decay tick: lowers progress by one, refreshes the bars, stage and saved deadline, then
     * schedules itself one full period later.
     */
    private Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            // Tested before the decrement, so the low bubble is shown again on every tick while
            // progress is at or below the limit, and once more when it has already reached 0.
            if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
                showBubble(0);
            }

            if (progress > 0) {
                progress -= 1;
                setAnimal(false);
                progressBarGreen.setProgress(progress);
                progressBarRed.setProgress(progress);
                checkProgress();
                // Rewrites the deadline from the new value so a restart recovers the same
                // progress.
                setProgress();
                progressHdl.postDelayed(this, WConstants.PROGRESS_TIME);
            } else {
                // At 0 the loop ends without rescheduling; only buyEat or initViews posts it
                // again.
                progressHdl.removeCallbacks(progressRun);
            }
        }
    };

    private Handler animalHdl = new Handler();
    private int smileCount = 0;
    private boolean smileBool = false;
    /**
     * Frame loop for the pet image; it always reschedules itself and runs until onStop or
     * setAnimal removes it.
     */
    private Runnable animalRun = new Runnable() {
        @Override
        public void run() {
            // While smileBool is set, three smile frames play at the smile interval before the
            // loop returns to idle frames at the normal interval.
            if (smileBool) {
                if (smileCount < 3) {
                    smileCount += 1;
                    animalHdl.postDelayed(this, WConstants.ANIMAL_IMAGE_UPDATE_TIME_SMILE);
                    // smileCount is raised before it is used, so the offsets are 4, 5 and 6; for
                    // stage 2 that means entries 18, 19 and 20.
                    int animalImdId = getActivity().getResources().getIdentifier(MainActivity.foodAnimal[currentAnimal * 7 + 3 + smileCount], "drawable", getActivity().getPackageName());
                    animal.setImageResource(animalImdId);
                } else {
                    smileBool = false;
                    animalHdl.postDelayed(this, WConstants.ANIMAL_IMAGE_UPDATE_TIME);
                    Random r = new Random();
                    // An idle frame is a random one of the stage's first four entries, for example
                    // 4 to 7 for stage 1.
                    int animalImdId = getActivity().getResources().getIdentifier(MainActivity.foodAnimal[currentAnimal * 7 + r.nextInt(4)], "drawable", getActivity().getPackageName());
                    animal.setImageResource(animalImdId);
                }
            } else {
                animalHdl.postDelayed(this, WConstants.ANIMAL_IMAGE_UPDATE_TIME);
                Random r = new Random();
                int animalImdId = getActivity().getResources().getIdentifier(MainActivity.foodAnimal[currentAnimal * 7 + r.nextInt(4)], "drawable", getActivity().getPackageName());
                animal.setImageResource(animalImdId);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tamagochi, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = WConstants.LOG_TAG + this.getClass().getSimpleName();
        initViews(view);
    }

    /**
     * Builds the screen from persisted values and starts both loops; it can run again on the same
     * view from onStart, so each step resets state rather than adding to it.
     */
    public void initViews(View v) {
        smileEat = -1;
        stopped = false;

        bubble = v.findViewById(R.id.tamagochi_bubble);
        bubble.setVisibility(View.INVISIBLE);
        bubbleText = v.findViewById(R.id.tamagochi_bubble_text);
        bubbleText.setVisibility(View.INVISIBLE);
        bubbleImg = v.findViewById(R.id.tamagochi_bubble_food);
        bubbleImg.setVisibility(View.INVISIBLE);
        animal = v.findViewById(R.id.tamagochi_animal);

        progressBarGreen = v.findViewById(R.id.tamagochi_progress_green);
        progressBarGreen.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.progressbar_back, null));
        progressBarRed = v.findViewById(R.id.tamagochi_progress_red);
        progressBarRed.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.progressbar_back, null));

        // The start count is the value for a first run; it is replaced below when a saved deadline
        // exists.
        progress = WConstants.PROGRESS_START_COUNT;
        // An empty "animaltime" means no saved deadline, so the start count is used and saved as
        // one. Otherwise progress is rebuilt from the time left until the stored deadline, which
        // is kept. Either way getTime below has a deadline to parse.
        if (!MainActivity.sFun.getVar("animaltime").equals("")) {
            progress = getProgress();
        } else {
            setProgress();
        }

        progressBarGreen.post(new Runnable() {
            @Override
            public void run() {
                progressBarGreen.setProgress(progress);
            }
        });

        progressBarRed.post(new Runnable() {
            @Override
            public void run() {
                progressBarRed.setProgress(progress);
            }
        });

        checkProgress();

        // A stored wanted food is restored only if it was picked less than six whole hours ago;
        // toHours truncates, so 5 hours 59 minutes still counts.
        if (!MainActivity.sFun.getVar("smileeattime").equals("")) {
            Calendar c = Calendar.getInstance();
            if ((TimeUnit.MILLISECONDS.toHours((c.getTimeInMillis() - Long.parseLong(MainActivity.sFun.getVar("smileeattime")))) < 6) && !MainActivity.sFun.getVar("smileeat").equals("")) {
                smileEat = Integer.parseInt(MainActivity.sFun.getVar("smileeat"));
                showBubble(2);
            }
        }
        // A low value wins over the wish, because showBubble(0) replaces the bubble and clears the
        // stored wish.
        if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
            showBubble(0);
        } else {
            // Below full, at or under BUBBLE_SHOW and with no restored wish, a new wish may be
            // rolled; the very first visit only records "firsteat" and shows nothing.
            if (progress < WConstants.PROGRESS_MAX_LIMIT && progress <= WConstants.BUBBLE_SHOW && smileEat < 0) {
                if (!MainActivity.sFun.getVar("firsteat").equals("")) {
                    showBubble(2);
                } else {
                    MainActivity.sFun.setVar("firsteat", "1");
                }
            }
        }

        setAnimal(false);
        // The first decrement waits only for what is left of the current period, so time spent
        // away is not counted twice.
        progressHdl.postDelayed(progressRun, getTime());

        //----------------Food Layout-----------------------------//
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (MainActivity.displayW * 0.19f), (int) (MainActivity.displayW * 0.19f));
        lp.weight = 1;

        foodLayout = v.findViewById(R.id.trmagochi_food);
        // Cleared because initViews runs again after a stop, which would otherwise add a second
        // set of cells.
        foodLayout.removeAllViews();

        for (int i = 0; i < WConstants.FOOD_COUNT; i++) {
            // Copied into a final local so each click listener keeps its own food index.
            final int finalI = i;
            int foodImdId = getActivity().getResources().getIdentifier(MainActivity.foodName[i], "drawable", getActivity().getPackageName());
            View eatLayout = getActivity().getLayoutInflater().inflate(R.layout.tamagochi_eat, null, false);
            eatLayout.setLayoutParams(lp);
            ImageView food = eatLayout.findViewById(R.id.tamagochi_eat);
            AutoResizeTextView food_price = eatLayout.findViewById(R.id.tamagochi_price);
            PercentRelativeLayout food_button = eatLayout.findViewById(R.id.tamagochi_button);

            food.setImageResource(foodImdId);
            food_price.setText(MainActivity.foodPrice[i]);
            food_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyEat(finalI);
                }
            });

            foodLayout.addView(eatLayout);
        }

    }

    /**
     * Spends gold on food number num: the price comes from MainActivity.foodPrice and the gain
     * from MainActivity.foodAdd, both decimal strings indexed by num.
     */
    private void buyEat(int num) {
        String money = MainActivity.sFun.getVar("gold");
        // An empty "gold" value means no money has been stored yet, and it gets the same toast as
        // too little money.
        if (money.equals("")) {
            MainActivity.showToast(getActivity(), getResources().getString(R.string.nomoney));
        } else {
            // At exactly full, the purchase is refused before any gold is spent and only the full
            // message is shown.
            if (progress == WConstants.PROGRESS_MAX_LIMIT) {
                showBubble(1);
            } else {
                bubble.setVisibility(View.INVISIBLE);
                // For example, 100 gold and a price of 30 leaves mn at 70; a negative result
                // cancels the purchase and keeps the stored gold.
                int mn = Integer.parseInt(money) - Integer.parseInt(MainActivity.foodPrice[num]);
                if (mn >= 0) {
                    MainActivity.sFun.setVar("gold", String.valueOf(mn));
                    MainActivity.setMoney(0);
                    // The sum is capped, so with PROGRESS_MAX_LIMIT at 100, progress 90 plus a
                    // gain of 20 ends at 100.
                    progress += Integer.parseInt(MainActivity.foodAdd[num]);
                    if (progress > WConstants.PROGRESS_MAX_LIMIT) {
                        progress = WConstants.PROGRESS_MAX_LIMIT;
                    }
                    progressBarGreen.setProgress(progress);
                    progressBarRed.setProgress(progress);
                    setProgress();
                    playRaw("eating");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("food", MainActivity.foodDesc[num]);
                        jsonObject.put("progress", String.valueOf(progress));
                        jsonObject.put("money", String.valueOf(mn));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Amplitude.getInstance().logEvent("AnimalEat", jsonObject);
                    checkProgress();
                    // Eating the wanted food triggers the smile frames, and setAnimal clears the
                    // stored wish; any other food only refreshes the stage.
                    if (num == smileEat) {
                        setAnimal(true);
                    } else {
                        setAnimal(false);
                    }
                    // Removed first so only one decay loop runs; the new delay is measured against
                    // the deadline that setProgress just saved.
                    progressHdl.removeCallbacks(progressRun);
                    progressHdl.postDelayed(progressRun, getTime());
                } else {
                    MainActivity.showToast(getActivity(), getResources().getString(R.string.nomoney));
                }
            }
        }
    }

    /**
     * Plays the raw resource named id and releases the previous player first, so at most one
     * player is held; an unknown name gives id 0 and leaves no player.
     */
    public void playRaw(String id) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        int sampleId = getActivity().getResources().getIdentifier(id, "raw", getActivity().getPackageName());
        if (sampleId != 0) {
            mediaPlayer = MediaPlayer.create(getActivity(), sampleId);
            mediaPlayer.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a stop that kept the view, initViews schedules both loops again.
        if (stopped) {
            initViews(getView());
        }
    }

    @Override
    public void onStop() {
        // mediaPlayer is null when nothing has played since the last release, and the call then
        // throws; the catch absorbs that.
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {

        }
        super.onStop();
        // Both loops are removed so they stop touching the views after the fragment stops; onStart
        // schedules them again.
        animalHdl.removeCallbacks(animalRun);
        progressHdl.removeCallbacks(progressRun);
        stopped = true;
    }

    /**
     * Both bars hold the same value and only one is visible: red at or below PROGRESS_LOW_LIMIT,
     * green above it.
     */
    private void checkProgress() {
        if (progress <= WConstants.PROGRESS_LOW_LIMIT) {
            progressBarGreen.setVisibility(View.INVISIBLE);
            progressBarRed.setVisibility(View.VISIBLE);
        } else {
            progressBarGreen.setVisibility(View.VISIBLE);
            progressBarRed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type 0 shows the low message and clears the wish, type 1 shows the full message briefly, and
     * type 2 shows a wanted food; any other value does nothing.
     */
    private void showBubble(int type) {
        switch (type) {
            case 0:
                bubbleImg.setVisibility(View.INVISIBLE);
                bubbleText.setVisibility(View.VISIBLE);
                // Visibility is posted to the main thread's queue, while the bounce-in starts at
                // once.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        bubble.setVisibility(View.VISIBLE);
                    }
                });
                YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);
                bubbleText.setText(getResources().getString(R.string.lowprogress));
                MainActivity.sFun.setVar("smileeat", "");
                MainActivity.sFun.setVar("smileeattime", "");
                break;
            case 1:
                // It only acts when the bubble is hidden, so repeated taps at full do not restart
                // the animations.
                if (bubble.getVisibility() == View.INVISIBLE) {
                    bubbleImg.setVisibility(View.INVISIBLE);
                    bubbleText.setVisibility(View.VISIBLE);
                    bubbleText.setText(getResources().getString(R.string.maxprogress));
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            bubble.setVisibility(View.VISIBLE);
                        }
                    });
                    YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);
                    // After BUBBLE_OUT_TIME the bubble fades out over BUBBLE_IN_TIME and is then
                    // hidden, so the next refused purchase can show it again.
                    YoYo.with(Techniques.FadeOut).duration(WConstants.BUBBLE_IN_TIME).delay(WConstants.BUBBLE_OUT_TIME).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bubble.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(bubble);
                }
                break;
            case 2:
                // With no current wish, each call picks a new one with a chance of about 30
                // percent and records the current time for the six-hour check in initViews.
                if (smileEat < 0 && Math.random() <= 0.3) {
                    Random r = new Random();
                    smileEat = r.nextInt(MainActivity.foodName.length);
                    MainActivity.sFun.setVar("smileeat", String.valueOf(smileEat));
                    Calendar c = Calendar.getInstance();
                    MainActivity.sFun.setVar("smileeattime", String.valueOf(c.getTimeInMillis()));
                }
                // Shows the wish whether it was just picked or restored from storage; if none was
                // picked, the bubble stays as it was.
                if (smileEat >= 0) {
                    bubbleImg.setVisibility(View.VISIBLE);
                    bubbleText.setVisibility(View.INVISIBLE);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            bubble.setVisibility(View.VISIBLE);
                        }
                    });
                    YoYo.with(Techniques.BounceIn).duration(WConstants.BUBBLE_IN_TIME).playOn(bubble);
                    int foodImdId = getActivity().getResources().getIdentifier(MainActivity.foodName[smileEat], "drawable", getActivity().getPackageName());
                    bubbleImg.setImageResource(foodImdId);
                }
                break;
        }
    }

    /**
     * Picks the stage from progress: up to 25 gives stage 0, 26–50 stage 1, 51–75 stage 2, and up
     * to PROGRESS_MAX_LIMIT stage 3; above that the previous stage is kept.
     */
    private void setAnimal(boolean smile) {
        if (progress <= 25) {
            currentAnimal = 0;
        } else if (progress <= 50) {
            currentAnimal = 1;
        } else if (progress <= 75) {
            currentAnimal = 2;
        } else if (progress <= WConstants.PROGRESS_MAX_LIMIT) {
            currentAnimal = 3;
        }
        if (smile) {
            smileCount = 0;
            smileBool = true;
            MainActivity.sFun.setVar("smileeat", "");
            MainActivity.sFun.setVar("smileeattime", "");
        }
        // Removing before posting keeps a single frame loop and shows the new stage at once.
        animalHdl.removeCallbacks(animalRun);
        animalHdl.post(animalRun);
    }

    //-------------Time----------------------------------------------------//
    private long getTime() {//time until first progress let down
        // Delay until the next decrement is the time left to the deadline modulo one period; if
        // PROGRESS_TIME were 60000 and 150000 ms remained, the next tick would come in 30000 ms.
        Calendar c = Calendar.getInstance();
        long remaining = Long.parseLong(MainActivity.sFun.getVar("animaltime")) - c.getTimeInMillis();
        return remaining % WConstants.PROGRESS_TIME;
    }

    /**
     * Rebuilds progress as the number of periods left, rounded up so a partial period counts as
     * one; with PROGRESS_TIME at 60000 and 150000 ms left, ceil(2.5) gives 3, and a passed
     * deadline gives 0.
     */
    private int getProgress() {
        Calendar c = Calendar.getInstance();
        float remaining = ((Long.parseLong(MainActivity.sFun.getVar("animaltime")) - c.getTimeInMillis()));
        int progress = (int) Math.ceil(remaining / (WConstants.PROGRESS_TIME));
        if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    /**
     * Stores the moment progress would reach 0, which is now plus progress periods; for example,
     * progress 3 with 60000 ms periods puts it 180000 ms ahead.
     */
    private void setProgress() {
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis() + (progress * WConstants.PROGRESS_TIME);
        MainActivity.sFun.setVar("animaltime", String.valueOf(time));
    }

}
