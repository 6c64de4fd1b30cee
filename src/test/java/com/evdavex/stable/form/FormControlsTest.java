package com.evdavex.stable.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.config.ActivityReferer;
import com.evdavex.stable.images.ConfigLoader;
import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.PageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The form page of the start command (start/form/main.js) run in the script runtime: its controls
 * take their attributes, report their events and reach the form's submit and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {
    private final List<String> log = new ArrayList<>();
    private FrameLayout root;

    @Before
    public void startPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.initialize(activity.getApplicationContext()).setHost(new ConfigLoader(activity));
        root = new FrameLayout(activity);
        activity.setContentView(root);
        ActivityReferer engine = ActivityReferer.create(root);
        engine.setEventListener(new ClientHandler() {
            @Override
            public void onTask(PageEvent event) {
                log.add(event.getName());
            }
        });
        engine.start("file://" + new File("src/test/resources/start/form/main.js").getAbsolutePath());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String last(String prefix) {
        String found = null;
        for (String line : log) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    @Test
    public void boxesAndRadiosCarryTheirValueAndCheckedAttributes() {
        tap("Agree");
        assertTrue(log.toString(), last("checkbox-group change").contains("[\"yes\",\"news\"]"));
        tap("Large");
        assertTrue(log.toString(), last("radio-group change").contains("\"value\":\"l\""));
        tap("Send");
        String submit = last("form submit");
        assertTrue(submit, submit.contains("\"opts\":[\"yes\",\"news\"]") && submit.contains("\"size\":\"l\""));
    }

    @Test
    public void aBoxOutsideAGroupReportsItsOwnChange() {
        tap("Keep me");
        assertTrue(log.toString(), last("checkbox change").contains("{\"checked\":true,\"value\":true}"));
    }

    @Test
    public void typedTextReachesTheScriptAndTheSubmit() {
        EditText input = (EditText) find(root, "Ann");
        input.getText().append("e");
        idle();
        assertTrue(log.toString(), last("input input").contains("\"value\":\"Anne\""));
        tap("Send");
        assertTrue(last("form submit"), last("form submit").contains("\"name\":\"Anne\""));
    }

    @Test
    public void resetClearsEveryControl() {
        tap("Clear");
        assertTrue(log.toString(), last("form reset") != null);
        tap("Send");
        String submit = last("form submit");
        // The checked radio (Small) is cleared too and no longer submitted.
        assertTrue(submit, submit.contains("\"name\":\"\"") && !submit.contains("size") && !submit.contains("opts"));
    }

    @Test
    public void pickerReportsTheChosenRowAndSliderKeepsARejectedValue() {
        tap("Pick a number");
        TextView finish = (TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finish");
        finish.performClick();
        idle();
        assertTrue(log.toString(), last("picker change").contains("\"value\":0"));
        tap("Send");
        // value 'high' is not a number: the slider keeps 3.
        assertTrue(last("form submit"), last("form submit").contains("\"level\":3"));
    }
}
