/*
 * Drives the app's first screens under Robolectric. The dashboard sends the user to the security
 * question until one is saved, and the question screen stores the answer and returns to the
 * dashboard. The dashboard also counts launches in the "apprater" preferences to decide when to
 * show the rate prompt. Each test opens screens one after another and reads, with next, the intent
 * each screen started, so the assertions follow the order in which screens hand over control.
 */
package com.veldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.veldaren.ui.DashBoardActivity;
import com.veldaren.ui.PhotoLockedActivity;
import com.veldaren.ui.SecurityQuestionActivity;
import com.veldaren.ui.VidioLockedActivity;
import com.veldaren.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2 and 3: start, security question, rate prompt. */
public class StartTest extends AppTestCase {

    /**
     * Takes the oldest intent the activity started that has not been read yet, removing it from
     * Robolectric's queue, or returns null when none is left. Each intent is seen by one call
     * only.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAsksTheQuestionThenTheDashboardOpensBothVaults() {
        // With no saved question, the dashboard finishes itself at once and starts the question
        // screen.
        DashBoardActivity first = open(DashBoardActivity.class, null);
        assertTrue(first.isFinishing());
        Intent intent = next(first);
        assertEquals(SecurityQuestionActivity.class.getName(), intent.getComponent().getClassName());

        SecurityQuestionActivity question = open(SecurityQuestionActivity.class, intent);
        ((EditText) question.findViewById(R.id.et_answer)).setText("Rex");
        question.findViewById(R.id.tv_submit).performClick();
        // Submitting stores the fixed question text under SecurityQuestion, next to the typed
        // answer under SecurityAnswer.
        assertEquals("What is your pet\u2019s name?", Utils.getFromUserDefaults(question, "SecurityQuestion"));
        assertEquals("Rex", Utils.getFromUserDefaults(question, "SecurityAnswer"));
        intent = next(question);
        assertEquals(DashBoardActivity.class.getName(), intent.getComponent().getClassName());

        DashBoardActivity dashboard = open(DashBoardActivity.class, intent);
        // Now that a question is saved, the dashboard stays open instead of redirecting.
        assertFalse(dashboard.isFinishing());
        dashboard.findViewById(R.id.btn_photo_vault).performClick();
        assertEquals(PhotoLockedActivity.class.getName(), next(dashboard).getComponent().getClassName());
        dashboard.findViewById(R.id.btn_video_vault).performClick();
        assertEquals(VidioLockedActivity.class.getName(), next(dashboard).getComponent().getClassName());
    }

    @Test
    public void anEmptyAnswerIsRefused() {
        // Opened with no intent, and submitted with the answer field left empty.
        SecurityQuestionActivity question = open(SecurityQuestionActivity.class, null);
        question.findViewById(R.id.tv_submit).performClick();
        // The refusal appears as an alert, no screen is started, and no answer is stored.
        assertEquals("Please type your answer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(next(question));
        assertNull(Utils.getFromUserDefaults(question, "SecurityAnswer"));
    }

    @Test
    public void theRatePromptWaitsForThreeLaunchesAndTwoDays() {
        // A saved question keeps the dashboard from redirecting, so each open below counts as a
        // launch.
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "SecurityQuestion", "q");
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        open(DashBoardActivity.class, null);
        open(DashBoardActivity.class, null);
        open(DashBoardActivity.class, null);
        // Three launches on the first day are not enough, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, rater.getLong("launch_count", 0));

        // Backdating the first launch by three days (3 × 24 × 3600 × 1000 ms) passes the two-day
        // wait, so the fourth launch shows the prompt.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        open(DashBoardActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no app store on the phone, Rate neither crashes nor stops the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.txt_ok).performClick();
        // Rate failed to start a store, so dontshowagain stays false.
        assertFalse(rater.getBoolean("dontshowagain", false));
        dialog.findViewById(R.id.txt_remind).performClick();
        // Remind me later resets the count to 0 and restarts the clock at the present moment.
        assertEquals(0, rater.getLong("launch_count", -1));
        assertTrue(System.currentTimeMillis() - rater.getLong("date_firstlaunch", 0) < 60000);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // A count of 4 and a first launch at time 1 pass both thresholds, so this launch, counted
        // as 5, prompts.
        rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", 1).commit();
        DashBoardActivity dashboard = open(DashBoardActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        // With activity checks off, Rate starts a market: intent and turns the prompt off.
        assertEquals("market", next(dashboard).getData().getScheme());
        assertTrue(rater.getBoolean("dontshowagain", false));

        // Clearing the flag lets the next launch count (6) and prompt again.
        rater.edit().putBoolean("dontshowagain", false).commit();
        open(DashBoardActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_no).performClick();
        assertTrue(rater.getBoolean("dontshowagain", false));
        open(DashBoardActivity.class, null);
        // After No thanks sets dontshowagain, the last launch leaves the count at 6 instead of
        // raising it to 7.
        assertEquals(6, rater.getLong("launch_count", 0));
    }
}
