/*
 * Launches the app once and prints the first screen as text: the top text, whether the splash
 * shows, each tab's label and mark, the cat's name, coins and any popup. It then draws the window
 * into target/start.png, which needs native graphics mode to render real pixels.
 */
package com.telratro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funxl.cattranslator.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, prints what the screen shows and writes target/start.png. Run
 * with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
    @Test
    public void start() throws Exception {
        launch();
        System.out.println("Screen: " + text(R.id.top_text) + (shown(R.id.splash) ? " (splash shown)" : ""));
        int[] tabs = {R.id.choose_commands, R.id.choose_record, R.id.choose_achieve, R.id.choose_animal};
        for (int tab : tabs) {
            ViewGroup group = (ViewGroup) activity.findViewById(tab);
            // Each tab group holds its mark at index 0 and its label at index 1.
            System.out.println("Tab: " + ((TextView) group.getChildAt(1)).getText()
                    + (group.getChildAt(0).getVisibility() == View.VISIBLE ? " (marked)" : ""));
        }
        System.out.println("Cat: " + text(R.id.profile_top_name) + ", coins: " + text(R.id.money_all_count));
        if (shown(R.id.popup)) {
            System.out.println("Popup: " + text(R.id.popup_head) + " - " + text(R.id.popup_text));
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so target must already exist there.
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start.png");
    }
}
