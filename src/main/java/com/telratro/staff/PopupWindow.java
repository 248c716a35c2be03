/*
 * Shows and hides the single popup view held by MainActivity.popupWindow through static calls.
 * Every showPopup overload ends in the six-argument Bitmap version, which records the type on
 * MainActivity, stops any running slide-out, slides the popup in over 300 ms and sets which child
 * views are visible for the given PopupType. Empty strings keep the text already on screen.
 * closePopup slides the view out and hides it, storing its animation in closing so a later
 * showPopup can stop it.
 */
package com.telratro.staff;

import android.graphics.Bitmap;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums.PopupType;

public class PopupWindow {
	private static String LOG_TAG;
	private static YoYo.YoYoString closing;
	
	public PopupWindow (){
		// Only the constructor sets LOG_TAG, and the static methods never create an instance.
		LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
	}
	
	/**
	 * Passes empty text and button label, so those keep their previous values, and a null bitmap,
	 * so the image is unchanged.
	 */
	public static void showPopup(PopupType popupType, String headText){
		showPopup(popupType, null, headText, "", "");
	}

    public static void showPopup(PopupType popupType, int popupImg, String headText,
                                 String text, String buttonText){
        // The resource image is set here because the delegated call gets a null bitmap and leaves
        // popupImg alone.
        MainActivity.popupWindow.popupImg.setImageResource(popupImg);
        showPopup(popupType, null, headText, text, buttonText);
    }

    public static void showPopup(PopupType popupType, int popupImg, String headText,
                                 String text, String buttonText, boolean disabled){
        MainActivity.popupWindow.popupImg.setImageResource(popupImg);
        showPopup(popupType, null, headText, text, buttonText, disabled);
    }

	public static void showPopup(PopupType popupType, Bitmap popupImg, String headText,
			String text, String buttonText){
        showPopup(popupType, popupImg, headText, text, buttonText, false);
    }

    public static void showPopup(PopupType popupType, Bitmap popupImg, String headText,
                                 String text, String buttonText, boolean disabled){

        MainActivity.popupType = popupType;
        // A slide-out still running would hide this popup when it ends, so it is stopped first.
        if (closing != null)
            closing.stop(false);
		// Made visible before the slide-in so the animation can be seen.
		MainActivity.popupWindow.popup.setVisibility(View.VISIBLE);
		
		YoYo.with(Techniques.SlideInDown)
        .duration(300)
        .playOn(MainActivity.popupWindow.popup);
		
		// Record shows only popupRecord; the other parts are INVISIBLE so they keep their layout
		// space, while popupButton2 is GONE.
		if (popupType == PopupType.Record) {
			MainActivity.popupWindow.popupBack.setVisibility(View.INVISIBLE);
			MainActivity.popupWindow.popupImg.setVisibility(View.INVISIBLE);
			MainActivity.popupWindow.popupShadow.setVisibility(View.INVISIBLE);
			MainActivity.popupWindow.popupText.setVisibility(View.INVISIBLE);
			MainActivity.popupWindow.popupButton.setVisibility(View.INVISIBLE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.GONE);
			MainActivity.popupWindow.popupRecord.setVisibility(View.VISIBLE);
		} else {
			MainActivity.popupWindow.popupBack.setVisibility(View.VISIBLE);
			MainActivity.popupWindow.popupImg.setVisibility(View.VISIBLE);
			MainActivity.popupWindow.popupShadow.setVisibility(View.VISIBLE);
			MainActivity.popupWindow.popupText.setVisibility(View.VISIBLE);
			MainActivity.popupWindow.popupButton.setVisibility(View.VISIBLE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.GONE);
			MainActivity.popupWindow.popupRecord.setVisibility(View.INVISIBLE);
		}

        // Runs after the branch above, so Buy hides the text and adds the second button on top of
        // the normal layout.
        if (popupType == PopupType.Buy) {
            MainActivity.popupWindow.popupText.setVisibility(View.GONE);
            MainActivity.popupWindow.popupButton2.setVisibility(View.VISIBLE);
        }
		
		if (popupType == PopupType.Gift) {
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupGift.butImg);
			MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupGift.backImg);
		} else {
			// Achieve changes only the background, and its button image stays the default.
			if (popupType == PopupType.Achieve)
				MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupAchieve.backImg);
			else
				MainActivity.popupWindow.popupBack.setImageResource(MainActivity.popupDefault.backImg);
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupDefault.butImg);
		}

		// headText, text and buttonText must be non-null, since equals is called on them.
		if (!headText.equals(""))
			MainActivity.popupWindow.popupHead.setText(headText);

		if (!text.equals(""))
			MainActivity.popupWindow.popupText.setText(text);

        if (popupImg != null)
            MainActivity.popupWindow.popupImg.setImageBitmap(popupImg);

		if (!buttonText.equals(""))
			MainActivity.popupWindow.popupOk.setText(buttonText);

        // A disabled popup dims the label to half opacity and swaps in the locked gift button
        // image, overriding the one chosen above; otherwise alpha is reset because the views are
        // reused.
        if (disabled) {
            MainActivity.popupWindow.popupOk.setAlpha(0.5f);
            MainActivity.popupWindow.popupButImg.setImageResource(MainActivity.popupGift.butImgLock);
        }
        else {
            MainActivity.popupWindow.popupOk.setAlpha(1f);
        }
	}
	
	public static void closePopup(){
		// The popup is hidden when the 300 ms slide-out ends, or when a new popup stops it.
		closing = YoYo.with(Techniques.SlideOutUp)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
		            @Override
		            public void onAnimationStart(Animator animation) {
		            }

		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	// INVISIBLE rather than GONE keeps the popup's layout space.
		            	MainActivity.popupWindow.popup.setVisibility(View.INVISIBLE);
		            }

		            @Override
		            public void onAnimationCancel(Animator animation) {
		            }

		            @Override
		            public void onAnimationRepeat(Animator animation) {
		            }
		        })
                .playOn(MainActivity.popupWindow.popup);
	}
	

}
