package com.pellaren.card.solitairefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the start of the program in place of Unity. It sends each line of the script named
 * by the system property unity.script (a code, then optionally a space and the data) to the game's
 * activity, and prints after each the latest toast and whether a dialog is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.trim().split(" ", 2);
            System.out.println("> " + line);
            activity.onUnityMessage(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast()
                    + ", dialog showing: " + (dialog != null && dialog.isShowing()));
        }
    }
}
