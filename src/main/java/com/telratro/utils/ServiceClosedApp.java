/*
 * Keeps game state in a SharedPreferences file named from the package, storing every value as a
 * string and treating an empty string as unset. Command flags, the next unclaimed gift and the
 * gift and eat countdowns are all derived from these stored values.
 */
package com.telratro.utils;

import android.content.SharedPreferences;

import com.funxl.cattranslator.R;
import com.telratro.app.MainApp;

import java.util.Calendar;

public class ServiceClosedApp {
    public static int giftId = -1;
    /**
     * Loaded once when the class is first used, so MainApp's resources must be available by then.
     */
    public static String[] gifts = MainApp.getResourcesSafe().getStringArray(R.array.gifts);
    public static String[] giftsName = MainApp.getResourcesSafe().getStringArray(R.array.gfts);
    public static String[] commands = MainApp.getResourcesSafe().getStringArray(R.array.commands);
    public static String[] foodAnimal = MainApp.getResourcesSafe().getStringArray(R.array.food_animal);

    public static boolean checkCommand (int i) {
        String code = "commands_" + i;
        if (getVar(code).equals(""))
            return false;

        return true;
    }

    /**
     * Any exception returns the empty default, the same as a missing key.
     */
    public static String getVar(String key){
        String val = "";
        try {
            SharedPreferences sPref = MainApp.mContext.getSharedPreferences("var_" + MainApp.mContext.getPackageName(), 0);
            val = sPref.getString(key, "");
        }
        catch (Exception e){}

        return val;
    }

    public static void setVar(String key, String val){
        try {
            SharedPreferences sPref = MainApp.mContext.getSharedPreferences("var_" + MainApp.mContext.getPackageName(), 0);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, val);
            ed.commit();
        }
        catch (Exception e){}
    }


    public static void setGift () {
        int gift = -1;
        for (int i = 0; i < gifts.length; i++ ){
            // Example: gifts {"3","5"} with commands_3 set and commands_5 unset gives giftId 1, an
            // index; if all are set it stays -1.
            if (!checkCommand(Integer.parseInt(gifts[i]))){
                gift = i;
                break;
            }
        }

        giftId = gift;
    }

    public static long getGiftTime () {
        Calendar c = Calendar.getInstance();
        long curTime = c.getTimeInMillis();
        String date = ServiceClosedApp.getVar("gifts");
        if (date.equals(""))
            return 0;

        // Returns the time left until one calendar day after the stamp, so a stamp 20 hours old
        // gives 4 hours.
        c.setTimeInMillis(Long.parseLong(date));
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis() - curTime;
    }

    public static long getEatTime () {
        Calendar c = Calendar.getInstance();
        String endTime = ServiceClosedApp.getVar("animaltime");
        if (endTime.equals(""))
            return 0;

        // animaltime holds an absolute end time in milliseconds.
        return Long.parseLong(endTime) - c.getTimeInMillis();
    }

    public static void setEatTime () {
        Calendar c = Calendar.getInstance();
        ServiceClosedApp.setVar("animaltime", String.valueOf(c.getTimeInMillis()));
    }
}
