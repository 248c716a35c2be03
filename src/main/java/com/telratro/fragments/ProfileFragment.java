/*
 * Shows and edits the user's profile name and photo, shared through static fields on MainActivity,
 * with the name also stored through MainActivity.sFun. initViews fills the name from
 * MainActivity.profileName, or from the stored "profilename" value when that is empty. It fills
 * the photo from MainActivity.profileIcon or the saved PROFILE_IMG file, caching what it loads
 * back into MainActivity. Later, each text change writes the whole name to both places.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.utils.AutoResizeTextView;

public class ProfileFragment extends Fragment {
    public static String LOG_TAG;
    private ImageView profileIcon;
    private EditText profileName;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // LOG_TAG is static and is set again each time a view is created.
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        initViews(view);

        super.onViewCreated(view, savedInstanceState);
    }

    public void initViews(View v){
        TextView text = v.findViewById(R.id.profile_text);
        text.setTypeface(MainActivity.fontRegular);

        profileName = v.findViewById(R.id.profile_name);
        // Hidden until the field is touched; see the touch listener below.
        profileName.setCursorVisible(false);
        profileName.setTypeface(MainActivity.fontRegular);
        profileIcon = v.findViewById(R.id.profile_icon);

        AutoResizeTextView txtTop = v.findViewById(R.id.profile_name_text);
        txtTop.setTypeface(MainActivity.fontRegular);

        AutoResizeTextView txtBot = v.findViewById(R.id.profile_photo);
        txtBot.setTypeface(MainActivity.fontRegular);

        // An in-memory name takes precedence over the stored one; MainActivity.profileName must
        // not be null here, since equals is called on it.
        if(!MainActivity.profileName.equals("")){
            profileName.setText(MainActivity.profileName);
        } else {
            if(!MainActivity.sFun.getVar("profilename").equals("")){
                String s = MainActivity.sFun.getVar("profilename");
                profileName.setText(s);
                // Caches the stored name so later views skip the storage lookup.
                MainActivity.profileName = s;
            }
        }

        // Either photo source also switches the frame to but_command_press; with no photo, the
        // frame keeps its layout image.
        if (MainActivity.profileIcon != null) {
            profileIcon.setImageBitmap(MainActivity.profileIcon);

            ((ImageView) v.findViewById(R.id.profile_frame)).setImageResource(R.drawable.but_command_press);

        } else {
            // loadImage may return null when no photo was saved, which leaves the layout's default
            // icon.
            Bitmap b = MainActivity.sFun.loadImage(WConstants.PROFILE_IMG);

            if (b != null) {
                profileIcon.setImageBitmap(b);
                MainActivity.profileIcon = b;

                ((ImageView) v.findViewById(R.id.profile_frame)).setImageResource(R.drawable.but_command_press);
            }
        }

        profileName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only ACTION_DOWN is acted on; returning false lets the EditText still handle the
                // touch, so focus and the keyboard work as usual.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        profileName.setCursorVisible(true);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        profileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done hides the keyboard and cursor and consumes the action; other actions return
                // false so their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileName.getWindowToken(), 0);
                    profileName.setCursorVisible(false);
                    handled = true;
                }
                return handled;
            }
        });

        // Added after the initial setText calls, so filling the field does not write the name
        // back.
        profileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFill();
            }
        });
    }

    private void checkFill() {
        // Runs on every edit; clearing the field stores an empty string in both places, so the
        // next view shows no name.
        MainActivity.profileName = String.valueOf(profileName.getText());
        MainActivity.sFun.setVar("profilename", String.valueOf(profileName.getText()));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
