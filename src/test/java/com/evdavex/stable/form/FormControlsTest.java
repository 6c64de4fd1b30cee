/*
 * Runs the form page through ScriptPages, taps its controls by their visible text and checks the
 * event lines the page's script writes to a shared log. Other tests start a small main.js built
 * from $operator calls and then inspect the views it makes. The helper last returns the newest log
 * line with a given prefix, so a later event of the same kind hides an earlier one.
 */
package com.evdavex.stable.form;

import static com.evdavex.stable.config.ScriptPages.findText;
import static com.evdavex.stable.config.ScriptPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.ScriptPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The form page of the start command (start/form/main.js) run in the script runtime: its controls
 * take their attributes, report their events and reach the form's submit and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {
    /**
     * Filled by the page's script in event order; JUnit makes a new instance for each test, so
     * every test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();
    private FrameLayout root;

    @Before
    public void startPage() {
        // The page's container view; tap and findText search beneath it.
        root = ScriptPages.startPage("form", log);
    }

    /**
     * Scans the whole log and keeps overwriting the match, so the result is the last line with the
     * prefix, or null when none matches.
     */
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
        // One tap gives a two-value array, so the news box was already checked before the tap.
        tap(root, "Agree");
        assertTrue(log.toString(), last("checkbox-group change").contains("[\"yes\",\"news\"]"));
        tap(root, "Large");
        assertTrue(log.toString(), last("radio-group change").contains("\"value\":\"l\""));
        tap(root, "Send");
        // The submit must carry both groups under their names, opts for the boxes and size for the
        // radios.
        String submit = last("form submit");
        assertTrue(submit, submit.contains("\"opts\":[\"yes\",\"news\"]") && submit.contains("\"size\":\"l\""));
    }

    @Test
    public void aBoxTakenOutOfItsGroupIsNoLongerSubmitted() {
        // Without tapping Agree only the news box is checked, so removing the element that holds
        // it leaves the group with nothing checked and no opts key in the submit.
        ScriptPages.find(root, BaseView.class).getHost().getRenderConfig()
                .executeScript("$operator.destroy('newsLabel', 'label');", "form", 0);
        tap(root, "Send");
        assertTrue(last("form submit"), !last("form submit").contains("opts"));
    }

    @Test
    public void aBoxOutsideAGroupReportsItsOwnChange() {
        tap(root, "Keep me");
        // A lone box reports checked and value as the boolean true, not the array form a group
        // reports.
        assertTrue(log.toString(), last("checkbox change").contains("{\"checked\":true,\"value\":true}"));
    }

    @Test
    public void typedTextReachesTheScriptAndTheSubmit() {
        EditText input = (EditText) findText(root, "Ann");
        // The starting value Ann plus the appended e gives Anne, which both the input event and
        // the submitted name field must carry.
        input.getText().append("e");
        ScriptPages.idleFor(0);
        assertTrue(log.toString(), last("input input").contains("\"value\":\"Anne\""));
        tap(root, "Send");
        assertTrue(last("form submit"), last("form submit").contains("\"name\":\"Anne\""));
    }

    @Test
    public void resetClearsEveryControl() {
        tap(root, "Clear");
        assertTrue(log.toString(), last("form reset") != null);
        tap(root, "Send");
        String submit = last("form submit");
        // The checked radio (Small) is cleared too and no longer submitted.
        assertTrue(submit, submit.contains("\"name\":\"\"") && !submit.contains("size") && !submit.contains("opts"));
    }

    @Test
    public void aSubmitButtonOutsideAFormDoesNothing() throws Exception {
        // The button is a submit button with no form above it; the test passes if the tap throws
        // nothing, since it makes no assertion.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('go', 'button', {parent: 'b'});\n"
                + "$operator.write('go', {content: 'Go', style: 'width: 100px; height: 40px'}, 'button');\n"
                + "$operator.write('go', {type: 'submit'}, 'button');\n");
        tap(activity.getWindow().getDecorView(), "Go");
    }

    @Test
    public void pickerReportsTheChosenRowAndSliderKeepsARejectedValue() {
        tap(root, "Pick a number");
        // Finish is pressed without changing the picker, so the reported value is 0.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finish").performClick();
        ScriptPages.idleFor(0);
        assertTrue(log.toString(), last("picker change").contains("\"value\":0"));
        tap(root, "Send");
        // value 'high' is not a number: the slider keeps 3.
        assertTrue(last("form submit"), last("form submit").contains("\"level\":3"));
    }

    /** A cursor past the text so far and a key after the value: the whole write applies. */
    @Test
    public void appliesTheWholeWriteOfAnInput() throws Exception {
        // The write lists value, cursor and autoCorrect in that order; the assertion checks the
        // last key, so a stop partway through the write would leave the flag unset.
        Activity activity = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('i', 'input', {parent: 'b'});\n"
                + "$operator.write('i', {value: 'hello', cursor: 5, autoCorrect: true}, 'input');\n");
        EditText input = (EditText) findText(activity.getWindow().getDecorView(), "hello");
        assertTrue((input.getInputType() & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0);
    }

    /** A form submits its slider's fractional value and nothing for an unchecked box. */
    @Test
    public void aFormSubmitsTheSlidersFractionAndNoUncheckedBox() throws Exception {
        // The range 0 to 5 in steps of 0.5 holds 2.5, so the slider keeps it as a fraction; the
        // box has no checked value, so c is left out of the submit.
        View decor = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('f', 'form', {parent: 'b'});\n"
                + "$operator.create('s', 'slider', {parent: 'f'});\n"
                + "$operator.write('s', {name: 's', min: '0', max: '5', step: '0.5', value: '2.5', style: 'width: 200px; height: 31px'}, 'slider');\n"
                + "$operator.create('c', 'checkbox', {parent: 'f'});\n"
                + "$operator.write('c', {name: 'c', value: 'yes', style: 'width: 20px; height: 20px'}, 'checkbox');\n"
                + "$operator.create('go', 'button', {parent: 'f'});\n"
                + "$operator.write('go', {content: 'Send', style: 'width: 100px; height: 40px'}, 'button');\n"
                + "$operator.write('go', {type: 'submit'}, 'button');\n"
                + "var f = {submit: function (e) { $operator.write('go', {content: 'sent ' + JSON.stringify(e.detail.value)}, 'button'); }};\n"
                + "$operator.update('f', 'submit', true, 'form');\n").getWindow().getDecorView();
        tap(decor, "Send");
        assertNotNull(findText(decor, "sent {\"s\":2.5}"));
    }

    /** A new line in an auto-height textarea: linechange reports the height it has grown to. */
    @Test
    public void lineChangeReportsTheGrownHeight() throws Exception {
        View decor = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('p', 'div', {parent: 'b'});\n"
                + "$operator.create('out', 'button', {parent: 'p'});\n"
                + "$operator.create('t', 'textarea', {parent: 'p'});\n"
                + "$operator.write('t', {value: 'one', autoHeight: true, style: 'width: 200px'}, 'textarea');\n"
                + "var t = {linechange: function (e) { $operator.write('out', {content: 'height ' + e.detail.height}, 'button'); }};\n"
                + "$operator.update('t', 'linechange', true, 'textarea');\n").getWindow().getDecorView();
        EditText area = (EditText) findText(decor, "one");
        // The height is taken before the new line, so the check compares the grown height against
        // it.
        int before = area.getHeight();
        area.getText().append("\ntwo");
        ScriptPages.idleFor(100);
        assertTrue(area.getHeight() > before);
        // The text written by the handler must equal the view's measured height after layout, so
        // the event reports the new height, not the old one.
        assertNotNull(findText(decor, "height " + area.getHeight()));
    }

    /** A select's font with weight 700 and the italic style shows its text bold and italic. */
    @Test
    public void selectFontSetsBoldItalicText() throws Exception {
        // The font object goes under the key fontSize and has its own fontSize of 20 inside it.
        View decor = ScriptPages.start("main.js", "$operator.create('b', 'body', {});\n"
                + "$operator.create('s', 'select', {parent: 'b'});\n"
                + "$operator.write('s', {items: ['Red', 'Green'], style: 'width: 200px; height: 40px'}, 'select');\n"
                + "$operator.write('s', {fontSize: {family: 'serif', weight: 700, style: 2, fontSize: 20}}, 'select');\n")
                .getWindow().getDecorView();
        // Weight 700 and the italic style combine into one typeface style; either alone would give
        // BOLD or ITALIC.
        assertEquals(Typeface.BOLD_ITALIC, findText(decor, "Red").getTypeface().getStyle());
    }
}
