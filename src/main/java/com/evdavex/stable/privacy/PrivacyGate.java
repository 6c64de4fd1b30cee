/*
 * Lays a full-screen OverlayView over an activity and removes it at most once: on cancel, on a
 * result the validator accepts, or when a timer runs out. show adds the overlay and starts the
 * timer; the overlay's listener and the timer both go through handleResult. handleResult finishes
 * the overlay or marks it pending, and completeOverlay clears the overlay field. Because that
 * field is null after completion, later results are ignored and show can add a new overlay.
 */
package com.evdavex.stable.privacy;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.web2.AnimationPair;

public class PrivacyGate {

    private Activity activity;
    private OverlayView overlay;
    private ResultMatcher validator;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread once the delay from show passes. It goes through the
            // non-timeout path, so the overlay finishes if it can, or is otherwise marked pending.
            handleResult(false, null);
        }
    };

    public PrivacyGate(Activity activity) {
        this.activity = activity;
    }

    public abstract static class ResultMatcher {
        public abstract boolean matches(Object result);
    }

    public void cancelTimeout() {
        MainThread.removeCallback(this.timeoutTask);
    }

    private void completeOverlay(AnimationPair animations) {
        if(overlay == null)return;
        overlay.finish(animations);
        this.overlay = null;
    }

    public void handleResult(boolean isTimeout, AnimationPair animations) {
        if (overlay == null) {//只能完成一次。
            return ;
        }
        if (isTimeout) {
            // A holding overlay stays up, and the field is kept, so a later result can still
            // finish it.
            if (overlay.isHolding()) {
                return ;
            }
            completeOverlay(animations);
        } else {
            if (overlay.canFinish()) {
                completeOverlay(animations);
            } else {
                // The overlay cannot finish yet, so it is marked to finish later; overlay is not
                // cleared, so a later call can still complete it.
                overlay.setFinishPending(true);
            }
        }
    }

    public void setValidator(ResultMatcher validator) {
        this.validator = validator;
    }

    public void show(boolean show) {
        if (this.overlay != null) {
            // Only one overlay at a time; a second call while one is up has no effect.
            return;
        }

        this.overlay = new OverlayView(this.activity);
        LayoutParams params = LayoutParamsFactory.create(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.addContentView(overlay, params);
        long timeout = this.overlay.getDuration();
        // An overlay with no positive duration gets a 3000 ms timeout.
        if (timeout <= 0) {
            timeout = 3000L;
        }
        if (show) {
            // Passing true marks the overlay pending at once.
            this.overlay.setFinishPending(true);
        }
        MainThread.postDelayed3(this.timeoutTask, timeout);
        overlay.setListener(new OverlayView.OverlayListener() {
            @Override
            public void onStateChanged(boolean cancelled) {
                if (overlay != null && !overlay.isFinished()) {
                    if (cancelled) {
                        handleResult(false, null);
                        MainThread.removeCallback(timeoutTask);
                    } else {
                        Object result = overlay.getResult();
                        boolean succeeded = false;
                        // With no validator set, succeeded stays false, so only a cancel or the
                        // timer can end the overlay.
                        if (validator != null) {
                            succeeded = validator.matches(result);
                        }
                        overlay.setVerified(succeeded);
                        if (succeeded) {
                            handleResult(false, null);
                            MainThread.removeCallback(timeoutTask);
                        }
                    }
                }
            }
        });
    }
}
