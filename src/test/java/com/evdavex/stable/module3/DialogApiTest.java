/*
 * Drives a page's api object through ApiPage, calling G with a numeric code and a JSON argument,
 * then acts on the dialog, view or notification that appears. Each answer to the page is read with
 * callback and compared with the text answer builds, with the page's callback id 1 given as cbId.
 * Every test gets a new ApiPage, and latestAlert idles before asking Robolectric for the newest
 * dialog.
 */
package com.evdavex.stable.module3;

import static com.evdavex.stable.config.ScriptPages.find;
import static com.evdavex.stable.config.ScriptPages.findText;
import static com.evdavex.stable.module3.ApiPage.answer;
import static com.evdavex.stable.module3.ApiPage.callback;
import static com.evdavex.stable.module3.ApiPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.menu.FloatingButton;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.StartRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The dialog codes through the page's bridge; the page's callback is "1".
 */
@RunWith(StartRunner.class)
@Config(shadows = RecordingWebView.class)
public class DialogApiTest {
    /**
     * Replaced before each test, so no test sees another's activity or bridge.
     */
    private ApiPage page;

    @Before
    public void start() throws Exception {
        page = new ApiPage();
    }

    /**
     * Idles first so the dialog from the last call exists before the shadow is asked; the cast
     * expects an AlertDialog.
     */
    private static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertReportsItsButton() {
        page.api.G(31, "{\"cbId\":\"1\",\"title\":\"T\",\"msg\":\"M\"}");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(answer("{\"buttonIndex\":1}"), callback());
    }

    @Test
    public void confirmReportsTheButtonByPosition() {
        page.api.G(32, "{\"cbId\":\"1\",\"msg\":\"M\",\"buttons\":[\"No\",\"Maybe\",\"Yes\"]}");
        // Three buttons No, Maybe, Yes: the positive button reports 3, the position of Yes
        // counting from 1, so the last button sits on the positive one.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(answer("{\"buttonIndex\":3}"), callback());
    }

    @Test
    public void promptReportsTheText() {
        page.api.G(33, "{\"cbId\":\"1\",\"text\":\"Ann\",\"buttons\":[\"Cancel\",\"OK\"]}");
        AlertDialog dialog = latestAlert();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Ann", input.getText().toString());
        // The typed text replaces the starting Ann, so the answer must carry Bob.
        input.setText("Bob");
        // With two buttons, OK at position 2 sits on the neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(answer("{\"buttonIndex\":2,\"text\":\"Bob\"}"), callback());
    }

    @Test
    public void progressWithoutTitleShowsTheDefaultAndHides() {
        page.api.G(34, "{}");
        idle();
        // No title was given, so the default loading label is shown; two parents up is the loading
        // container whose animation is checked.
        View title = findText(page.activity.findViewById(android.R.id.content), UiStrings.loadingLabel);
        assertNotNull(title);
        View loading = (View) title.getParent().getParent();
        page.api.G(35, "{}");
        // The hide animation runs; its end removes the view (Robolectric does not call
        // View.onAnimationEnd).
        assertNotNull(loading.getAnimation());
    }

    @Test
    public void toastShowsTheMessage() {
        page.api.G(67, "{\"msg\":\"Saved\"}");
        idle();
        assertNotNull(findText(page.activity.findViewById(android.R.id.content), "Saved"));
    }

    @Test
    public void aSecondToastShowsItsOwnMessage() {
        page.api.G(67, "{\"msg\":\"Saved\"}");
        // The second message comes while the first may still show; the second's text must appear.
        page.api.G(67, "{\"msg\":\"Sent\"}");
        idle();
        assertNotNull(findText(page.activity.findViewById(android.R.id.content), "Sent"));
    }

    @Test
    public void actionSheetWithoutCancelTitleReportsTheChosenRow() {
        page.api.G(65, "{\"cbId\":\"1\",\"buttons\":[\"Mail\",\"Chat\"]}");
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // No cancel title was given, yet a cancel row shows with the default label.
        assertNotNull(findText(sheet, UiStrings.cancelAction));
        View row = findText(sheet, "Chat");
        // Climbs from the text to its first clickable ancestor, the row that takes the click.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ScriptPages.idleFor(1000);
        // Chat is the second button, so the answer reports 2.
        assertEquals(answer("{\"buttonIndex\":2}"), callback());
    }

    @Test
    public void datePickerReportsTheGivenDate() {
        page.api.G(62, "{\"cbId\":\"1\",\"type\":\"date\",\"date\":\"2020-05-06\"}");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String answer = callback();
        // The month is reported as written in the given date, not zero-based; only the start is
        // compared because more fields follow day.
        assertTrue(answer, answer.startsWith("api.callback(\"1\",{\"year\":2020,\"month\":5,\"day\":6,"));
    }

    @Test
    public void notificationIsPostedAndCancelled() {
        page.api.G(69, "{\"cbId\":\"1\",\"notify\":{\"title\":\"News\",\"content\":\"Hi\"}}");
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted, and the answer carries its id.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(callback().startsWith("api.callback(\"1\",{\"id\":"));
        page.api.G(70, "{\"id\":-1}");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensTheAppWithItsOwnExtra() {
        page.api.G(69, "{\"notify\":{\"title\":\"first\",\"content\":\"Hi\",\"extra\":\"first\"}}");
        page.api.G(69, "{\"notify\":{\"title\":\"second\",\"content\":\"Hi\",\"extra\":\"second\"}}");
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Each notification's title must match the appParam extra in its own content intent,
            // so posting the second must not replace the first one's extra.
            assertEquals(n.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("appParam"));
        }
    }

    /** Once the activity showing the float box is destroyed, the box shows in the one that asks next. */
    @Test
    public void floatBoxMovesToTheNextActivity() throws Exception {
        page.api.G(68, "{}");
        // The box's context is the activity it shows in; that activity is then destroyed through
        // the instrumentation.
        Activity shown = (Activity) FloatingButton.getInstance(page.activity).getContext();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(shown);
        ApiPage next = new ApiPage();
        next.api.G(68, "{}");
        FloatingButton box = FloatingButton.getInstance(next.activity);
        // A page that asks next gets the box in its own activity, shown there.
        assertSame(next.activity, box.getContext());
        assertTrue(box.isShown());
    }
}
