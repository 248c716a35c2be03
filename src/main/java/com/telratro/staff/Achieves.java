/*
 * Stores each achievement's count as a string through MainActivity.sFun and shows the achievement
 * popup with texts held by MainActivity. Callers use countAchieve, which goes through setAchieve
 * to raise the count. The popup shows only on the event that lands exactly on the limit.
 * AchieveFragment also uses getImage and showAchieve to show a reached achievement again.
 */
package com.telratro.staff;

import com.telratro.activity.MainActivity;
import com.telratro.app.MainApp;
import com.telratro.constants.WEnums;

/**
 * Counts the events behind each achievement under "achieve_<position>", where the position is the
 * type's place in MainActivity.achievTypes and its limit the same place in achieveLimits.
 */
public class Achieves {
    /**
     * The text of the last achievement shown, which the share text reads.
     */
    public static String currentAchieve = "";

    public static int getCount(int position) {
        String count = MainActivity.sFun.getVar("achieve_" + position);
        // A key never written reads as an empty string, which counts as zero.
        return count.equals("") ? 0 : Integer.parseInt(count);
    }

    /**
     * Counts one event. Returns the achievement's position when this event reaches its limit, and
     * -1 before and after that.
     */
    public static int setAchieve(WEnums.AchieveTypes type) {
        // The type's index in achievTypes picks both the storage key and the limit.
        int position = MainActivity.achievTypes.indexOf(type);
        int count = getCount(position) + 1;
        MainActivity.sFun.setVar("achieve_" + position, String.valueOf(count));
        // The test is equality, so the popup shows once: with limit 3, the third event returns the
        // position, and the fourth returns -1 while the count keeps rising.
        if (count == Integer.parseInt(MainActivity.achieveLimits[position]))
            return position;

        return -1;
    }

    /**
     * Counts one event and shows the achievement when it is reached.
     */
    public static void countAchieve(WEnums.AchieveTypes type) {
        int position = setAchieve(type);
        if (position >= 0) {
            showAchieve(getImage(position), MainActivity.achieveShare[position]);
        }
    }

    /**
     * Images run ach_01 to ach_06 in the order of the positions.
     */
    public static int getImage(int position) {
        // Position 0 maps to ach_01. The single zero in the prefix covers positions up to 8.
        return MainApp.mContext.getResources().getIdentifier("ach_0" + (position + 1), "drawable",
                MainApp.mContext.getPackageName());
    }

    public static void showAchieve(int drawable, String text) {
        // Set before the popup opens, so the share text reads this achievement.
        currentAchieve = text;
        PopupWindow.showPopup(WEnums.PopupType.Achieve, drawable, MainActivity.popupAchieve.headText,
                text, MainActivity.popupAchieve.buttonText);
    }
}
