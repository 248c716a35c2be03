/*
 * Main screen of the app, which shows one of seven fragments in a single container, switches
 * between them by index, and slides top and bottom bars in or out for each screen. Static fields
 * hold resource arrays, fonts, screen size, popup views and the coin views, so fragments and
 * helper classes can reach them without an activity reference. onCreate loads the arrays, then the
 * views, then the sizes, and opens the commands screen. The first window focus places the bars
 * once layout has given them positions. All layout clicks pass through onClick, which swaps
 * fragments, runs popup buttons according to popupType, and moves the menu highlight. The coin
 * balance is kept as the string var "gold" through sFun, and onStop restarts the background
 * service that onCreate stopped.
 */
package com.telratro.activity;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amplitude.api.Amplitude;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.funxl.cattranslator.R;
import com.funxl.cattranslator.SoundEngine;
import com.nineoldandroids.animation.Animator;
import com.telratro.adv.UnityAd;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.fragments.AchieveFragment;
import com.telratro.fragments.CameraFragment;
import com.telratro.fragments.CommandsFragment;
import com.telratro.fragments.ProfileFragment;
import com.telratro.fragments.RecordFragment;
import com.telratro.fragments.ReverseRecordFragment;
import com.telratro.fragments.TamagotchiFragment;
import com.telratro.services.TamagotchiService;
import com.telratro.staff.Achieves;
import com.telratro.staff.Gifts;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.SFun;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends StartActivity implements UnityAd.UnityAdCallback {
    private static String LOG_TAG;
    /**
     * Cached profile picture. checkTopBottom loads it from the saved PROFILE_IMG file only while
     * this is null, so the disk is read at most once per process after a file exists.
     */
    public static Bitmap profileIcon = null;
    /**
     * An empty value means no name is set; checkTopBottom and the share text then use the
     * unknowncat string instead.
     */
    public static String profileName = "";
    /**
     * This and the arrays below are filled from resources by setValues on every onCreate, and stay
     * null until the first one.
     */
    public static String[] achieveLimits;
    public static String[] commands;
    public static String[] gifts;
    public static String[] giftsName;
    public static String[] achieveName;
    public static String[] achieveShare;
    public static String[] foodName;
    public static String[] foodDesc;
    public static String[] foodPrice;
    public static String[] foodAdd;
    public static String[] foodAnimal;
    /**
     * Screen size in pixels, set by setSizes. displayH also serves as the off-screen Y when
     * checkTopBottom hides the bottom bars.
     */
    public static int displayW;
    public static int displayH;
    public static Typeface fontBold;
    public static Typeface fontRegular;
    public static Typeface fontMyriad;
    /**
     * Text and drawable sets for three popup kinds, built in initViews. Only popupGift sets
     * butImgLock and mainTextWait, and popupAchieve sets no mainText, so those fields keep their
     * defaults of 0 or null.
     */
    public static PopupParts popupDefault;
    public static PopupParts popupGift;
    public static PopupParts popupAchieve;
    /**
     * Chooses what popup_button and popup_close do in onClick. Gift, Share, Buy and Record each
     * get their own branch; any other value takes the achievement-share or plain-close path.
     */
    public static WEnums.PopupType popupType;
    /**
     * Achievement types in a fixed order, refilled by setValues.
     */
    public static ArrayList<WEnums.AchieveTypes> achievTypes = new ArrayList<WEnums.AchieveTypes>();
    /**
     * Static so code outside this activity can reach the commands fragment; onOpenLock rebuilds
     * its views after a command unlock.
     */
    public static CommandsFragment fragment2;
    public static boolean startGame = false;
    public static ImageView flashImg;
    public static Gifts newGift;
    public static WEnums.CameraMode cameraMode;
    /**
     * Counts fragment switches for showAd; it starts at 1 and only grows.
     */
    public static int countAd = 1;
    /**
     * Cleared by clickCommandRun whenever that runnable runs. onStop removes any pending run from
     * clickCommandHdl and clears the flag itself.
     */
    public static boolean playSound = false;
    public static Handler clickCommandHdl = new Handler();
    public static Runnable clickCommandRun = new Runnable() {
        public void run() {
            playSound = false;
        }
    };
    /**
     * Together with unityOpenId, tells onOpenLock whether to unlock a command or a voice, and
     * which id.
     */
    public static WEnums.UnityType unityType;
    public static int unityOpenId;
    /**
     * Holds the popup's views so static and outside code can show, fill or hide the popup.
     */
    public static Popup popupWindow;
    /**
     * Static so the static setMoney can update them. They are set in initViews, so setMoney must
     * not run before initViews.
     */
    private static AutoResizeTextView moneyAll;
    private static LinearLayout coinUp;
    private static AutoResizeTextView coinUpText;
    private PercentRelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private AutoResizeTextView topText;
    private CircleImageView profileTopImg;
    private ImageView profileTopFrame;
    private AutoResizeTextView profileTopName;
    private ProfileFragment fragment0;
    private CameraFragment fragment1;
    private RecordFragment fragment3;
    private ReverseRecordFragment fragment4;
    private AchieveFragment fragment5;
    private TamagotchiFragment fragment6;
    /**
     * Index of the fragment shown now; setFragment compares it with the new index to choose the
     * slide direction.
     */
    private int currentFragment = 0;
    /**
     * Becomes true on the first window focus. Until then setFragment(2) skips checkTopBottom,
     * because bar positions read before layout are not final.
     */
    private boolean inited = false;
    /**
     * Index from the previous setFragment call; an ad is tried only when the index changes.
     */
    private int lastFragment = 0;
    /**
     * Shown Y of the top bar. It is not reassigned in this class, so showing the top bar moves it
     * to Y 0.
     */
    private float startTopPos = 0;
    /**
     * Shown Y of each bottom bar, captured the first time checkTopBottom reads a nonzero getY; 0
     * means not captured yet.
     */
    private float startBottomPos = 0;
    private float startBottomPos2 = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        // Each fragment is created once per activity, and every later setFragment call for its
        // index reuses that same instance.
        fragment0 = new ProfileFragment();
        fragment1 = new CameraFragment();
        fragment2 = new CommandsFragment();
        fragment3 = new RecordFragment();
        fragment4 = new ReverseRecordFragment();
        fragment5 = new AchieveFragment();
        fragment6 = new TamagotchiFragment();

        SoundEngine.getInstance().cBegin(1);

        // The order matters: setSizes writes the layout params of popupWindow.popupRecord, which
        // initViews creates.
        setValues();
        initViews();
        setSizes();

        // popup_button and popup_close send Gift popups to this instance.
        newGift = new Gifts(this);

        buyer.checkCommands();
        buyer.checkVoices();

        // Registers this activity so unityAd can call back into onOpenLock.
        unityAd.setCallback(this);

        // Each keyboard close adds one to a counter stored under the var "profile_name", where an
        // empty value counts as 0. The ProfileName event is logged only when the counter becomes
        // 1, for example when the value goes from empty to 1, and not when it goes from 1 to 2.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    int closeCount = 1;
                    if (!sFun.getVar("profile_name").equals("")) {
                        closeCount = Integer.parseInt(sFun.getVar("profile_name")) + 1;
                    }
                    sFun.setVar("profile_name", String.valueOf(closeCount));
                    if (closeCount == 1) {
                        // The event payload carries the new count under "add".
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("add", String.valueOf(closeCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Amplitude.getInstance().logEvent("ProfileName", jsonObject);
                    }
                }
            }
        });

        // Opens the commands screen without a back-stack entry. inited is still false here, so the
        // bars are placed later by onWindowFocusChanged.
        setFragment(2, false);
        topText.setText(getString(R.string.commands));
        // Matches the highlight that onClick sets for choose_commands.
        findViewById(R.id.choose_commands_back).setVisibility(View.VISIBLE);

        // An add of 0 shows the stored balance without the coin animation. On a first run it
        // stores "0" as the balance.
        setMoney(0);

        // Logs an event only when the launching intent carries the AnimalEatPush key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("AnimalEatPush")) {
                Amplitude.getInstance().logEvent("AnimalEatPush");
            }
        }

        // The service is stopped while this activity runs; onStop starts it again.
        Intent tamagotchiService = new Intent(getApplicationContext(), TamagotchiService.class);
        stopService(tamagotchiService);
    }

    /**
     * Loads the fonts, stores the view references and builds the three PopupParts sets. It must
     * run before setSizes and before any setMoney call.
     */
    private void initViews() {
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Raleway-Bold.otf");
        fontRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Raleway-Regular.otf");
        fontMyriad = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/myriad.otf");

        profileTopImg = findViewById(R.id.profile_top_img);
        profileTopFrame = findViewById(R.id.profile_top_frame);
        profileTopName = findViewById(R.id.profile_top_name);
        profileTopName.setTypeface(fontRegular);
        topText = findViewById(R.id.top_text);
        topText.setTypeface(fontBold);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout2 = findViewById(R.id.bottom_layout2);
        // The bars start invisible; checkTopBottom makes them visible and animates them into
        // place.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        bottomLayout2.setVisibility(View.INVISIBLE);

        flashImg = findViewById(R.id.flash);

        moneyAll = findViewById(R.id.money_all_count);
        moneyAll.setTypeface(fontRegular);
        coinUp = findViewById(R.id.coin_up);
        coinUpText = findViewById(R.id.coin_up_count);
        coinUpText.setTypeface(fontBold);

        // Gathers the popup's views into one object that other code reaches through the static
        // popupWindow.
        popupWindow = new Popup();
        popupWindow.popup = findViewById(R.id.popup);
        popupWindow.popupHead = findViewById(R.id.popup_head);
        popupWindow.popupHead.setTypeface(fontBold);
        popupWindow.popupShare = findViewById(R.id.popup_share);
        popupWindow.popupBack = findViewById(R.id.popup_back);
        popupWindow.popupImg = findViewById(R.id.popup_img);
        popupWindow.popupText = findViewById(R.id.popup_text);
        popupWindow.popupText.setTypeface(fontBold);
        popupWindow.popupButImg = findViewById(R.id.popup_but_img);
        popupWindow.popupOk = findViewById(R.id.popup_ok);
        popupWindow.popupOk2 = findViewById(R.id.popup_ok2);
        popupWindow.popupOk.setTypeface(fontBold);
        popupWindow.popupOk2.setTypeface(fontBold);
        popupWindow.popupShadow = findViewById(R.id.popup_shadow);
        popupWindow.popupButton = findViewById(R.id.popup_button);
        popupWindow.popupButton2 = findViewById(R.id.popup_button2);
        popupWindow.popupRecord = findViewById(R.id.popup_rec);
        popupWindow.popupRecordBg = findViewById(R.id.popup_record_back);

        popupDefault = new PopupParts();
        popupDefault.backImg = R.drawable.share_back;
        popupDefault.butImg = R.drawable.but_popup;
        popupDefault.mainText = getString(R.string.popup_text);
        popupDefault.headText = getString(R.string.popup_head);
        popupDefault.buttonText = getString(R.string.popup_button_text);

        popupGift = new PopupParts();
        popupGift.backImg = R.drawable.share_present_back;
        popupGift.butImg = R.drawable.but_popup;
        popupGift.butImgLock = R.drawable.but_popup_lock;
        popupGift.headText = getString(R.string.gift);
        popupGift.mainText = getString(R.string.newgift);
        popupGift.buttonText = getString(R.string.getgift);
        popupGift.mainTextWait = getString(R.string.waitgift);

        popupAchieve = new PopupParts();
        popupAchieve.backImg = R.drawable.share_achive_back;
        popupAchieve.butImg = R.drawable.but_popup;
        popupAchieve.headText = getString(R.string.ach);
        popupAchieve.buttonText = getString(R.string.getach);
    }

    /**
     * Reads the display size in pixels. It then makes the record popup a square whose side is 60%
     * of the screen width; for a width of 1080 that is 648 by 648, with the height also taken from
     * the width.
     */
    private void setSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        popupWindow.popupRecord.getLayoutParams().width = (int) (displayW * 0.6);
        popupWindow.popupRecord.getLayoutParams().height = (int) (displayW * 0.6);
    }

    /**
     * Places the bars once, on the first focus gain, when layout has given them real positions.
     * inited makes later focus changes do nothing here.
     */
    public void onWindowFocusChanged(boolean hasfocus) {
        if (hasfocus && !inited) {
            inited = true;
            checkTopBottom(true, true);
        }
    }

    private void setValues() {
        achieveLimits = getResources().getStringArray(R.array.achieve_limits);
        commands = getResources().getStringArray(R.array.commands);
        gifts = getResources().getStringArray(R.array.gifts);
        giftsName = getResources().getStringArray(R.array.gfts);
        achieveName = getResources().getStringArray(R.array.achieve_descr);
        achieveShare = getResources().getStringArray(R.array.achieve_share);
        foodName = getResources().getStringArray(R.array.food);
        foodPrice = getResources().getStringArray(R.array.food_price);
        foodAdd = getResources().getStringArray(R.array.food_add);
        foodAnimal = getResources().getStringArray(R.array.food_animal);
        foodDesc = getResources().getStringArray(R.array.food_name);

        // The order here fixes the position of each achievement type in the list, which is
        // cleared first since it outlives the activity.
        achievTypes.clear();
        achievTypes.add(WEnums.AchieveTypes.OpenMessage);
        achievTypes.add(WEnums.AchieveTypes.PlayMessage);
        achievTypes.add(WEnums.AchieveTypes.TranslateMessage);
        achievTypes.add(WEnums.AchieveTypes.CameraShot);
        achievTypes.add(WEnums.AchieveTypes.OpenVioce);
        achievTypes.add(WEnums.AchieveTypes.ShareImage);
    }

    /**
     * Replaces the container with the fragment for the given index and animates the change. Moving
     * to an equal or higher index slides the new screen in from the right, and moving to a lower
     * one slides it in from the left; for example 2 to 5 comes from the right and 5 to 2 from the
     * left. An id outside 0 to 6 replaces nothing, but it still updates currentFragment and
     * lastFragment.
     */
    public void setFragment(int id, boolean addToBackStack) {
        // Switching to a different index counts as one showAd call; reopening the same index does
        // not.
        if (lastFragment != id) {
            showAd();
        }

        lastFragment = id;

        try {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            if (currentFragment <= id) {
                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            } else {
                transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            }
            currentFragment = id;
            switch (id) {
                case 0:
                    transaction.replace(R.id.fragment, fragment0);
                    break;
                case 1:
                    transaction.replace(R.id.fragment, fragment1);
                    break;
                case 2:
                    transaction.replace(R.id.fragment, fragment2);
                    // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, so
                    // the commands screen becomes the root screen.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (inited) {
                        checkTopBottom(true, true);
                    }
                    break;
                case 3:
                    transaction.replace(R.id.fragment, fragment3);
                    break;
                case 4:
                    transaction.replace(R.id.fragment, fragment4);
                    break;
                case 5:
                    transaction.replace(R.id.fragment, fragment5);
                    break;
                case 6:
                    transaction.replace(R.id.fragment, fragment6);
                    break;
            }
            // Without a back-stack entry, the top entry is popped instead, so the new screen takes
            // that entry's place.
            if (!addToBackStack) {
                getFragmentManager().popBackStack();
            } else {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            // popBackStack and commit are both asynchronous; this runs them now, so the new
            // fragment is in place before the method returns.
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * The first switch does the action for the clicked view. Every click then hides the soft
     * keyboard, and the second switch moves the menu highlight. choose_photo and profile_top hide
     * both bars, and choose_reverse_record leaves the title unchanged.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_commands:
                setFragment(2, true);
                topText.setText(getString(R.string.commands));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuCommands");
                break;
            case R.id.choose_record:
                setFragment(3, true);
                topText.setText(getString(R.string.translate));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuTranslate");
                break;
            case R.id.choose_reverse_record:
                setFragment(4, true);
                checkTopBottom(true, true);
                break;
            case R.id.choose_achieve:
                setFragment(5, true);
                topText.setText(getString(R.string.achievements));
                checkTopBottom(true, true);
                Amplitude.getInstance().logEvent("MenuAchievements");
                break;
            case R.id.choose_photo:
                cameraMode = WEnums.CameraMode.Share;
                setFragment(1, true);
                checkTopBottom(false, false);

                Amplitude.getInstance().logEvent("MenuPhoto");
                break;
            case R.id.choose_animal:
                setFragment(6, true);
                checkTopBottom(true, true);

                Amplitude.getInstance().logEvent("MenuAnimalEat");
                break;
            case R.id.profile_top:
                setFragment(0, true);
                checkTopBottom(false, false);
                break;
            case R.id.popup_button:
                // Runs the popup's main button according to popupType: it claims a gift, forwards
                // the click to the camera fragment's share button, or starts a purchase.
                if (popupType == WEnums.PopupType.Gift) {
                    newGift.closeGift(false);
                } else if (popupType == WEnums.PopupType.Share) {
                    fragment1.cameraShare.performClick();
                } else if (popupType == WEnums.PopupType.Buy) {
                    buyer.buy();
                } else {
                    // The achievement-share branch. It gives popupShare a temporary back
                    // background, captures its drawing cache into a bitmap the size of the view,
                    // and then removes the background again, so the shared image includes the
                    // background.
                    popupWindow.popupShare.setBackgroundResource(R.drawable.back);
                    popupWindow.popupShare.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(popupWindow.popupShare.getDrawingCache(), 0, 0, popupWindow.popupShare.getWidth(), popupWindow.popupShare.getHeight());
                    popupWindow.popupShare.setDrawingCacheEnabled(false);
                    popupWindow.popupShare.setBackgroundResource(0);
                    String name;
                    if (profileName.equals("")) {
                        name = getString(R.string.unknowncat);
                    } else {
                        name = profileName;
                    }
                    // The share text is built from string resources, the profile name or
                    // unknowncat, and Achieves.currentAchieve.
                    String shareText = getString(R.string.iplay) + " " + getString(R.string.inapp)
                            + " " + getString(org.telratro.sdk.R.string.app_name) + "! " + name + " - "
                            + Achieves.currentAchieve + "! " + getString(R.string.hash) + " "
                            + getString(R.string.share_link);
                    shareAll.shareButtons(bitmap, "share", shareText);
                }
                break;
            case R.id.popup_button2:
                buyer.buyAll();
                break;
            case R.id.popup_record:
                fragment3.stopRec();
                break;
            // The Record branch stops recording only while the record fragment is visible; Gift
            // closes through newGift, and every other type closes the popup.
            case R.id.popup_close:
                if (popupType == WEnums.PopupType.Gift) {
                    newGift.closeGift(true);
                } else if (popupType == WEnums.PopupType.Share) {
                    PopupWindow.closePopup();
                } else if (popupType == WEnums.PopupType.Record) {
                    if (fragment3.isVisible()) {
                        fragment3.stopRec();
                    }
                } else {
                    PopupWindow.closePopup();
                }
                break;
            case R.id.camera_shot:
                camera.shot();
                break;
            case R.id.camera_repeat:
                // In Profile mode the camera's repeat button goes back to the profile screen. In
                // any other mode it goes through the choose_commands click, so the title, bars and
                // highlight are also reset.
                if (cameraMode == WEnums.CameraMode.Profile) {
                    setFragment(0, true);
                } else {
                    onClick(findViewById(R.id.choose_commands));
                }
                break;
            case R.id.camera_gallery:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // SELECT_PICTURE is what onActivityResult checks for the picked image.
                startActivityForResult(Intent.createChooser(intent,
                        getResources().getString(R.string.gallery)), WConstants.SELECT_PICTURE);
                break;
            case R.id.camera_toggle:
                camera.toggleCamera();
                break;
            // Opens a store search through the market URI. If no activity handles that URI,
            // ActivityNotFoundException triggers the same search as a web URL.
            case R.id.more_apps_btn:
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:ExampleApps")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:ExampleApps")));
                }
                break;
            // Profile mode also makes back and repeat on the camera screen return to the profile
            // screen.
            case R.id.profile_frame:
                cameraMode = WEnums.CameraMode.Profile;
                setFragment(1, true);
                checkTopBottom(false, false);
                break;
            case R.id.profile_next:
            case R.id.profile_skip:
                onClick(findViewById(R.id.choose_commands));
                break;
        }
        // Hides the soft keyboard after every click, using the window token of the decor view's
        // root.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);

        // Only the four menu ids change the highlight, and each one leaves exactly one of the four
        // back views visible. Other clicks keep the current highlight.
        switch (v.getId()) {
            case R.id.choose_commands:
                findViewById(R.id.choose_commands_back).setVisibility(View.VISIBLE);
                findViewById(R.id.choose_record_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_achieve_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_tamagotchi_back).setVisibility(View.INVISIBLE);
                break;
            case R.id.choose_record:
                findViewById(R.id.choose_commands_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_record_back).setVisibility(View.VISIBLE);
                findViewById(R.id.choose_achieve_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_tamagotchi_back).setVisibility(View.INVISIBLE);
                break;
            case R.id.choose_achieve:
                findViewById(R.id.choose_commands_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_record_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_achieve_back).setVisibility(View.VISIBLE);
                findViewById(R.id.choose_tamagotchi_back).setVisibility(View.INVISIBLE);
                break;
            case R.id.choose_animal:
                findViewById(R.id.choose_commands_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_record_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_achieve_back).setVisibility(View.INVISIBLE);
                findViewById(R.id.choose_tamagotchi_back).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Records the unlocked command or voice id through buyer and checks the list again. It then
     * rebuilds the matching fragment's views so the newly unlocked item appears.
     */
    @Override
    public void onOpenLock() {
        if (unityType == WEnums.UnityType.CatCommand) {
            buyer.setCommand(unityOpenId);
            buyer.checkCommands();
            fragment2.initViews();
        } else if (unityType == WEnums.UnityType.CatVoice) {
            buyer.setVoice(unityOpenId);
            buyer.checkVoices();
            fragment3.initViews();
        }
    }

    /**
     * Decides from countAd before increasing it. Multiples of 4 show the wazzAdvertising ad if it
     * is ready, other even values show nothing, and odd values call adV.showAD(100). So counts 1
     * to 8 give adV, none, adV, wazz, adV, none, adV, wazz.
     */
    public void showAd() {
        if (countAd % 4 == 0) {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            }
        } else if (countAd % 2 != 0) {
            adV.showAD(100);
        }
        countAd++;
    }

    /**
     * Captures the bottom bars' shown Y values on first use, refreshes the profile image and name,
     * makes all three bars visible, and animates each bar to its shown or hidden Y over 300 ms. A
     * hidden top bar moves to minus its own height, so a bar 150 px tall ends at Y -150, just
     * above the screen.
     */
    public void checkTopBottom(boolean top, boolean bottom) {
        if (startBottomPos == 0) {
            startBottomPos = bottomLayout.getY();
        }
        if (startBottomPos2 == 0) {
            startBottomPos2 = bottomLayout2.getY();
        }

        // The pressed frame is set only when a profile image exists; without one, the top image
        // and frame are left as they are.
        if (profileIcon != null) {
            profileTopImg.setImageBitmap(profileIcon);
            profileTopFrame.setImageResource(R.drawable.but_command_press);
        } else {
            Bitmap b = sFun.loadImage(WConstants.PROFILE_IMG);
            if (b != null) {
                profileIcon = b;
                profileTopImg.setImageBitmap(profileIcon);
                profileTopFrame.setImageResource(R.drawable.but_command_press);
            }
        }

        if (profileName.equals("")) {
            profileTopName.setText(getString(R.string.unknowncat));
        } else {
            profileTopName.setText(profileName);
        }

        if (topLayout.getVisibility() == View.INVISIBLE) {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (bottomLayout.getVisibility() == View.INVISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (bottomLayout2.getVisibility() == View.INVISIBLE) {
            bottomLayout2.setVisibility(View.VISIBLE);
        }

        int animDuration = 300;
        float yTop;
        if (top) {
            yTop = startTopPos;
        } else {
            yTop = -topLayout.getHeight();
        }
        ObjectAnimator.ofFloat(topLayout, "y", yTop).setDuration(animDuration).start();
        float yBottom;
        float yBottom2;
        if (bottom) {
            yBottom = startBottomPos;
            yBottom2 = startBottomPos2;
        } else {
            // Hiding moves each bottom bar down to the screen's bottom edge, out of sight.
            yBottom = displayH;
            yBottom2 = displayH;
        }
        ObjectAnimator.ofFloat(bottomLayout, "y", yBottom).setDuration(animDuration).start();
        ObjectAnimator.ofFloat(bottomLayout2, "y", yBottom2).setDuration(animDuration).start();
    }

    @Override
    public void onBackPressed() {
        // On the profile screen or any screen not named below, back goes to commands and also
        // sends a popup_close click. On the camera screen, Share mode goes to commands, and any
        // other mode returns to the profile screen with the bars hidden. Only on the commands
        // screen does the default back handling run.
        if (fragment0.isVisible()) {
            onClick(findViewById(R.id.choose_commands));
            onClick(findViewById(R.id.popup_close));
        } else if (fragment1.isVisible()) {
            if (cameraMode == WEnums.CameraMode.Share) {
                onClick(findViewById(R.id.choose_commands));
            } else {
                setFragment(0, true);
                checkTopBottom(false, false);
            }
        } else if (fragment2.isVisible()) {
            super.onBackPressed();
        } else {
            onClick(findViewById(R.id.choose_commands));
            onClick(findViewById(R.id.popup_close));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the sharing helper and the purchase helper first. Gallery results below
        // use SELECT_PICTURE, matching the chooser started from camera_gallery.
        if (shareAll.activityResultVK(requestCode, resultCode, data) == 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (!buyer.onActivityResultBuyer(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A picked gallery image is resolved to a file path, decoded, and rotated by the
        // orientation that getCameraPhotoOrientation reports. For 90 degrees, a 4000 by 3000
        // bitmap comes out 3000 by 4000. The result is saved as the profile image, and the profile
        // screen replaces the top entry with the bars hidden.
        if (resultCode == RESULT_OK) {
            if (requestCode == WConstants.SELECT_PICTURE) {
                Uri selectedImage = data.getData();
                String picturePath = SFun.getPath(this, selectedImage);

                int rotateImage = SFun.getCameraPhotoOrientation(this, selectedImage, picturePath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateImage);

                Bitmap uploadedImage = BitmapFactory.decodeFile(picturePath);
                // If the file cannot be decoded, nothing is saved and the screen stays as it is.
                if (uploadedImage != null) {
                    uploadedImage = Bitmap.createBitmap(uploadedImage, 0, 0, uploadedImage.getWidth(), uploadedImage.getHeight(), matrix, true);
                    sFun.saveImage(WConstants.PROFILE_IMG, uploadedImage);
                    setFragment(0, false);
                    checkTopBottom(false, false);
                }
            }
        } else {
            // Any result other than RESULT_OK, such as a cancelled chooser, resumes the camera if
            // one exists.
            if (camera != null) {
                camera.resumeCamera();
            }
        }
    }

    /**
     * Adds to the stored "gold" balance and shows it shortened by integer division. For example,
     * 999 shows as "999", 2500 as "2k" and 1250000 as "1m". When no balance is stored, the added
     * amount itself becomes the balance. It requires initViews to have run, since it writes to the
     * static views.
     */
    public static void setMoney(int add) {
        String money;
        String mon = sFun.getVar("gold");
        if (!mon.equals("")) {
            int mn = Integer.parseInt(mon);
            mn = mn + add;
            sFun.setVar("gold", String.valueOf(mn));
            if (mn >= 1000000) {
                money = mn / 1000000 + "m";
            } else if (mn >= 1000) {
                money = mn / 1000 + "k";
            } else {
                money = String.valueOf(mn);
            }
        } else {
            sFun.setVar("gold", String.valueOf(add));
            money = String.valueOf(add);
        }
        moneyAll.setText(money);
        // A nonzero amount is shown in the coin badge. The badge slides in over 200 ms, then after
        // a 1200 ms delay slides out over 200 ms and is hidden when that animation ends.
        if (add != 0) {
            coinUpText.setText(String.valueOf(add));
            YoYo.with(Techniques.SlideInLeft).duration(200).playOn(coinUp);
            // Visibility is set in a posted runnable, so it takes effect on a later turn of the
            // message loop than the start of the slide-in.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    coinUp.setVisibility(View.VISIBLE);
                }
            });
            YoYo.with(Techniques.SlideOutRight).duration(200).delay(1200).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    coinUp.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(coinUp);
        }
    }

    /**
     * Holds the popup's views, filled by initViews. As an inner class, it needs a MainActivity
     * instance to be created.
     */
    public class Popup {
        public PercentRelativeLayout popup;
        public AutoResizeTextView popupHead;
        public RelativeLayout popupShare;
        public ImageView popupBack;
        public ImageView popupImg;
        public AutoResizeTextView popupText;
        public AutoResizeTextView popupOk;
        public AutoResizeTextView popupOk2;
        public ImageView popupButImg;
        public ImageView popupShadow;
        public ProgressBar popupRecordBg;
        public RelativeLayout popupButton;
        public RelativeLayout popupButton2;
        public PercentRelativeLayout popupRecord;
    }

    /**
     * The drawable ids and strings for one kind of popup. Fields left unset stay at 0 or null.
     */
    public class PopupParts {
        public int backImg;
        public int butImg;
        public int butImgLock;
        public String headText;
        public String mainText;
        public String mainTextWait;
        public String buttonText;
    }

    /**
     * Cancels a pending playSound reset, clears the flag, and starts the background service again.
     * It then finishes the activity unless unityAd.unityShow is true.
     */
    protected void onStop() {
        super.onStop();
        clickCommandHdl.removeCallbacks(clickCommandRun);
        playSound = false;

        Intent tamagotchiService = new Intent(getApplicationContext(), TamagotchiService.class);
        startService(tamagotchiService);

        if (!unityAd.unityShow) {
            finish();
        }
    }
}
