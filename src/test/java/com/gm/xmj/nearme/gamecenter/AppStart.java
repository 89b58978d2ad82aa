/*
 * Drives the app under Robolectric, playing both the Android system and the game. Started
 * activities are kept as a stack of controllers. Each pump runs the main looper while system()
 * does the following: moves newly started intents onto the stack, retires finishing pages and
 * resumes the one below, prints new toasts and dialogs, and answers the newest permission request
 * from input. The command loop and answer share one input, and pushedBack carries a line between
 * them.
 */
package com.gm.xmj.nearme.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not a test (surefire's name patterns leave it out): it does the
 * system's part and the game's side. It starts the stand-in API server, launches the login page,
 * answers the permission request from standard input (grant or deny; no input grants), opens and
 * closes pages as they ask, prints each page and toast, then takes commands line by line:
 * "NAME MESSAGE" (the game calls an engine interface), "back", "tap X" (id name or text).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Commands and permission answers are read from this one reader, strictly in the order they
     * were typed.
     */
    private final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    /**
     * Open pages, oldest first; the last entry is the page in front.
     */
    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The newest request already answered, compared by identity, so the same request is not asked
     * twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * A line read while expecting grant or deny that was neither; nextLine returns it once before
     * reading on.
     */
    private String pushedBack;
    /**
     * The toast count already printed. Several toasts in one check print only the latest text.
     */
    private int toasts = 0;
    private Dialog shownDialog;

    @Test
    public void run() throws Exception {
        TestSupport.startServer();
        open(new Intent(app, OverSeaFaceActivity.class));
        // Waits up to 5 s for the game page to come to the front; the command loop starts either
        // way.
        pump(5000, true);
        String line;
        while ((line = nextLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            command(line);
            pump(1000, false);
        }
    }

    /**
     * Null means input has ended, which also ends run's loop.
     */
    private String nextLine() throws Exception {
        String line = pushedBack != null ? pushedBack : input.readLine();
        pushedBack = null;
        return line;
    }

    private void command(String line) {
        // A limit of 2 keeps the rest of the line, spaces included, as one argument: 'doPay {"a":
        // 1}' gives doPay and the JSON.
        String[] words = line.split(" ", 2);
        // A showing dialog takes back presses and taps ahead of the page beneath it.
        Dialog dialog = frontDialog();
        if (line.equals("back")) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            if (dialog != null) {
                dialog.dispatchKeyEvent(down);
                dialog.dispatchKeyEvent(up);
            } else if (front() != null) {
                front().dispatchKeyEvent(down);
                front().dispatchKeyEvent(up);
            }
        } else if (words[0].equals("tap") && words.length == 2) {
            View root = dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
            View view = find(root, words[1]);
            if (view == null) {
                System.out.println("no view " + words[1]);
            } else {
                view.performClick();
            }
        } else {
            // Anything else, including "tap" with no target, goes to the engine as a call from the
            // game, with "" when no message was given.
            EgretNativeAndroid.callFromGame(words[0], words.length == 2 ? words[1] : "");
        }
    }

    /**
     * Searches depth-first, checking each parent before its children and the children in order. It
     * returns the first view whose id name or exact TextView text equals name.
     */
    private View find(View view, String name) {
        if (view.getId() != View.NO_ID) {
            try {
                if (name.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (Resources.NotFoundException ignored) {
                // an id without a name
            }
        }
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity front() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).get();
    }

    private Dialog frontDialog() {
        // Checks the newest dialog first, so the top showing dialog wins; dismissed dialogs stay
        // in the list and are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper and the system's part until realMillis have passed, or, when
     * untilGame, until the game page is in front.
     */
    private void pump(long realMillis, boolean untilGame) throws Exception {
        // system() runs inside the condition passed to runUntil, so it runs each time that
        // condition is checked. Checked exceptions are wrapped because the lambda cannot throw
        // them.
        TestSupport.runUntil(() -> {
            try {
                system();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return untilGame && front() instanceof OverSeaGameActivity;
        }, realMillis);
    }

    private void system() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // open needs a component class name, so intents without a component are not built into
            // pages.
            if (intent.getComponent() == null) {
                continue; // the system's permission page: answered below
            }
            // The covered page is paused and stopped before the new one is built, in the order the
            // system would use.
            if (front() != null) {
                pages.get(pages.size() - 1).pause().stop();
            }
            open(intent);
        }
        // Walking from the top keeps the indexes still to visit valid after a removal.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> page = pages.remove(i);
                System.out.println("[page closed] " + page.get().getClass().getSimpleName());
                page.pause().stop().destroy();
                // i == size means the removed page was the top one, and only then is the page
                // below resumed. With pages [A, B] and B finishing, i=1 and the size becomes 1, so
                // A restarts and resumes.
                if (i == pages.size() && front() != null) {
                    pages.get(i - 1).restart().resume();
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowDialog.getLatestDialog() != shownDialog) {
            shownDialog = ShadowDialog.getLatestDialog();
            System.out.println("[dialog] " + shownDialog.getClass().getSimpleName());
        }
        ShadowActivity.PermissionsRequest request = front() == null ? null : shadowOf(front()).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            answer(request);
        }
    }

    private void answer(ShadowActivity.PermissionsRequest request) throws Exception {
        System.out.println("[permissions asked] " + Arrays.toString(request.requestedPermissions) + ": grant or deny?");
        String line = nextLine();
        // Only an explicit "deny" refuses. End of input or any other line grants: typing
        // "doGetToken" grants, and then that line runs as a command.
        boolean grant = line == null || !line.trim().equals("deny");
        // A line that is neither answer is treated as a command typed ahead, so it is handed back
        // to the loop instead of being lost.
        if (line != null && !line.trim().equals("grant") && !line.trim().equals("deny")) {
            pushedBack = line;
        }
        System.out.println("[permissions] " + (grant ? "granted" : "denied"));
        TestSupport.answerPermissions(front(), grant);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[page] " + page.getSimpleName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        // setup() creates, starts, post-creates, resumes and shows the page, so it is in front and
        // ready for taps before the next step.
        pages.add(Robolectric.buildActivity(page, intent).setup());
    }
}
