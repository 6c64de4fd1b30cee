/*
 * Runs the entrance activity against an app config that requires privacy consent, using its own
 * runner and sandbox. A first start is refused through the agreement dialog and torn down. A
 * second start in the same sandbox shows the agreement again and is accepted. The Prefs singleton
 * carries the consent state between the two starts, and the root window appears only after
 * acceptance.
 */
package com.uzmap.pkg;

import static com.evdavex.stable.config.ScriptPages.clickable;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.evdavex.stable.prefs.Prefs;
import com.uzmap.pkg.uzcore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An app whose config requires privacy consent (src/test/resources/start/privacy) shows its
 * agreement page at its start until the user accepts it.
 */
@RunWith(PrivacyConsentTest.PrivacyApp.class)
// A sandbox of its own (another instrumentation config is another sandbox): the app's singletons
// (AppLifecycle) keep the config of the first app a sandbox starts.
@Config(instrumentedPackages = "com.uzmap.pkg.privacy")
public class PrivacyConsentTest {

    /** The start command's runner with the app of start/privacy. */
    public static class PrivacyApp extends StartRunner {
        public PrivacyApp(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String widget() {
            return "src/test/resources/start/privacy";
        }
    }

    /** The page's refusal closes the app; at the next start the agreement shows again. */
    @Test
    public void refusalClosesTheAppAndAcceptStartsIt() throws Exception {
        // After a single idle the root window must still be missing, because the agreement dialog
        // holds the start back.
        ActivityController<EntranceActivity> first = Robolectric.buildActivity(EntranceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppCore.from(first.get()).getRootWindow());
        // "Refuse" and "Accept" are button texts of the test app's own agreement page.
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Refuse").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
        // Refusing stores no consent, which is what makes the agreement show again on the next
        // start.
        assertFalse(Prefs.getInstance().isPrivacyAgreed());
        // The first activity is fully destroyed before the second is built, so the two never run
        // side by side.
        first.pause().stop().destroy();

        // The second start reads the same Prefs singleton in this sandbox and, with no consent
        // stored, shows the agreement again.
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickable(dialog.getWindow().getDecorView(), "Accept").performClick();
        // The root window comes after Accept, on a later main-thread turn, so this polls up to 300
        // rounds of 10 ms.
        for (int i = 0; i < 300 && AppCore.from(activity).getRootWindow() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(dialog.isShowing());
        assertNotNull(AppCore.from(activity).getRootWindow());
        // Acceptance is persisted in Prefs, unlike the earlier refusal.
        assertTrue(Prefs.getInstance().isPrivacyAgreed());
    }
}
