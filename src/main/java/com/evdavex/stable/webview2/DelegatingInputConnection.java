/*
 * An InputConnection wrapper that forwards each overridden editing call to its current target.
 * While no target exists, each call returns a fixed default of false, 0, null or an empty string.
 * BaseWebView hands it out below Lollipop and swaps the target on each new connection through
 * setTarget, which keeps the local field and the superclass target in step. A null passed to
 * setTarget is ignored, so the last real connection stays in use.
 */
package com.evdavex.stable.webview2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

final class DelegatingInputConnection extends InputConnectionWrapper {
        /**
         * Null only if the constructor received null; setTarget never clears it.
         */
        private InputConnection target;

        DelegatingInputConnection(InputConnection target) {
                // The true flag marks the wrapper as mutable, which InputConnectionWrapper
                // requires before a later setTarget call is allowed.
                super(target, true);
                this.target = target;
        }

        @Override
        public boolean beginBatchEdit() {
                // Every override checks target first, so a wrapper built around a null connection
                // never dereferences it.
                return target == null ? false : target.beginBatchEdit();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
                return target == null ? false : target.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
                return target == null ? false : target.commitCompletion(text);
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
                return target == null ? false : target.commitCorrection(correctionInfo);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
                return target == null ? false : target.commitText(text, newCursorPosition);
        }

        @Override
        public boolean deleteSurroundingText(int leftLength, int rightLength) {
                return target == null ? false : target.deleteSurroundingText(leftLength, rightLength);
        }

        @Override
        public boolean endBatchEdit() {
                return target == null ? false : target.endBatchEdit();
        }

        @Override
        public boolean finishComposingText() {
                return target == null ? false : target.finishComposingText();
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
                // Returns 0, meaning no caps mode, when there is no target.
                return target == null ? 0 : target.getCursorCapsMode(reqModes);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request,
                int flags) {
                return target == null ? null : target
                        .getExtractedText(request, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
                // With no target, the text queries return an empty string rather than null.
                return target == null ? "" : target.getSelectedText(flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
                return target == null ? "" : target.getTextAfterCursor(n, flags);
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
                return target == null ? "" : target.getTextBeforeCursor(n, flags);
        }

        @Override
        public boolean performContextMenuAction(int id) {
                return target == null ? false : target.performContextMenuAction(id);
        }

        @Override
        public boolean performEditorAction(int actionCode) {
                return target == null ? false : target.performEditorAction(actionCode);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
                return target == null ? false : target.performPrivateCommand(action, data);
        }

        @Override
        public boolean reportFullscreenMode(boolean enable) {
                return target == null ? false : target.reportFullscreenMode(enable);
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
                return target == null ? false : target.requestCursorUpdates(cursorUpdateMode);
        }

        /**
         * The event is forwarded to the target, but false is returned on both paths, so the caller
         * is never told that the key was sent.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
                if (target == null) {
                        return false;
                }
                target.sendKeyEvent(event);
                return false;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
                return target == null ? false : target.setComposingRegion(start, end);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
                return target == null ? false : target.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean setSelection(int start, int end) {
                return target == null ? false : target.setSelection(start, end);
        }

        /**
         * Updates both the superclass target, used by methods not overridden here, and the local
         * field used by the overrides, so the two stay consistent.
         */
        @Override
        public final void setTarget(InputConnection target) {
                if (target == null) {
                        return;
                }
                super.setTarget(target);
                this.target = target;
        }
}
