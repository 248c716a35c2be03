/*
 * Lays the commands out in rows of ROW_SIZE and asks ServiceClosedApp for each command's lock
 * state while building the grid. A tap on an open command plays the matching raw sound through
 * this fragment's MediaPlayer and counts an achievement. A tap on a locked one starts the rewarded
 * ad and records which command it is for. MainActivity.playSound keeps sounds from overlapping: it
 * is set here and cleared by clickCommandRun once the sound's duration has passed. initViews is
 * public so the grid can be rebuilt after an unlock.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.ServiceClosedApp;

/**
 * The grid of cat commands. An open command plays its sound, one at a time; a locked one goes to
 * the rewarded ad.
 */
public class CommandsFragment extends Fragment {
    private static final int ROW_SIZE = 4;
    /**
     * The root view is kept so initViews can rebuild the grid after onViewCreated, for example
     * when a gift opens a command.
     */
    private View currentView;
    private MediaPlayer mediaPlayer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commands, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        initViews();
    }

    public void initViews() {
        LinearLayout commandsLayout = currentView.findViewById(R.id.commands_layout);
        // Removing the old rows first lets initViews run again without doubling the grid.
        commandsLayout.removeAllViews();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayStyle = new ColorMatrixColorFilter(matrix);

        LinearLayout layout = null;
        for (int i = 0; i < WConstants.COMMANDS_COUNT; i++) {
            // A new row starts at every fourth command. With 10 commands, rows begin at 0, 4 and
            // 8, and the last row holds two.
            if (i % ROW_SIZE == 0) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                commandsLayout.addView(layout);
            }

            View commandLayout = getActivity().getLayoutInflater().inflate(R.layout.command, layout, false);
            ImageView img = commandLayout.findViewById(R.id.command_img);
            AutoResizeTextView text = commandLayout.findViewById(R.id.command_text);
            text.setTypeface(MainActivity.fontRegular);
            text.setText(MainActivity.commands[i]);
            img.setImageResource(getImage(getActivity(), i));

            final int finalI = i;
            // Read once here and captured by the listener, so an unlock shows only after initViews
            // runs again.
            final boolean open = ServiceClosedApp.checkCommand(i);
            if (!open) {
                commandLayout.findViewById(R.id.command_lock).setVisibility(View.VISIBLE);
                img.setColorFilter(grayStyle);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (open) {
                        playCommand(finalI);
                    } else {
                        // unityType and unityOpenId tell Buyer.buy which item to buy. CatCommand
                        // with id 5 gives commands_5.
                        MainActivity.unityAd.show();
                        MainActivity.unityType = WEnums.UnityType.CatCommand;
                        MainActivity.unityOpenId = finalI;
                    }
                }
            });
            layout.addView(commandLayout);
        }
    }

    /**
     * Command images run command_1 to command_28 in the order of the commands.
     */
    public static int getImage(Context context, int i) {
        // getIdentifier returns 0 when no drawable has that name. Index 0 maps to command_1.
        return context.getResources().getIdentifier("command_" + (i + 1), "drawable", context.getPackageName());
    }

    /**
     * Plays the command's sound unless one is playing; clickCommandRun clears playSound when the
     * sound ends.
     */
    private void playCommand(int i) {
        if (MainActivity.playSound)
            return;

        // The previous player is released before a new one is made, so at most one player is held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The raw sound has the same name as the image, command_(i+1).
        mediaPlayer = MediaPlayer.create(getActivity(), getResources().getIdentifier("command_" + (i + 1), "raw", getActivity().getPackageName()));
        mediaPlayer.start();
        MainActivity.playSound = true;
        // The reset is posted after the sound's length in milliseconds, so a 1500 ms sound blocks
        // other taps for 1.5 s.
        MainActivity.clickCommandHdl.postDelayed(MainActivity.clickCommandRun, mediaPlayer.getDuration());

        Achieves.countAchieve(WEnums.AchieveTypes.PlayMessage);
    }

    @Override
    public void onStop() {
        // Only the player is freed here; playSound is still cleared by the posted reset.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }
}
