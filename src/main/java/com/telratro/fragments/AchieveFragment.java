/*
 * Builds one row per achievement when the view is created. Each row reads its stored count through
 * Achieves, and its limit and texts from MainActivity's arrays at the same index. A reached row
 * opens the achievement popup when tapped; an unreached one gets a greyscale filter and no
 * listener. The list is built once per view and isn't refreshed while it is shown.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.staff.Achieves;
import com.telratro.utils.AutoResizeTextView;

/**
 * The achievements with their counts; reached ones in colour, the others grey.
 */
public class AchieveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achieve, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout achieveLayout = view.findViewById(R.id.achieve_layout);

        // Saturation 0 makes the colour matrix greyscale. All the grey images share this one
        // filter.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayStyle = new ColorMatrixColorFilter(matrix);

        for (int i = 0; i < WConstants.ACHIEVE_COUNT; i++) {
            // Inflated with the parent for its layout params but not attached, since the row is
            // added only after it is filled.
            View achieveView = getActivity().getLayoutInflater().inflate(R.layout.achieve, achieveLayout, false);
            final int image = Achieves.getImage(i);
            // Copied into finals so the click listener captures this row's index and image.
            final int finalI = i;
            int count = Achieves.getCount(i);
            // Limits are kept as strings and parsed for each row.
            int limit = Integer.parseInt(MainActivity.achieveLimits[i]);

            ImageView img = achieveView.findViewById(R.id.achieve_img);
            img.setImageResource(image);
            AutoResizeTextView text = achieveView.findViewById(R.id.achieve_text);
            text.setTypeface(MainActivity.fontRegular);
            text.setText(MainActivity.achieveName[i]);
            AutoResizeTextView countText = achieveView.findViewById(R.id.achieve_count);
            countText.setTypeface(MainActivity.fontBold);
            // The shown count is capped at the limit: 7 counted events with a limit of 5 read 5/5.
            countText.setText(Math.min(count, limit) + "/" + limit);

            if (count >= limit) {
                achieveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Achieves.showAchieve(image, MainActivity.achieveShare[finalI]);
                    }
                });
            } else {
                img.setColorFilter(grayStyle);
            }
            achieveLayout.addView(achieveView);
        }
    }
}
