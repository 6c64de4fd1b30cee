/*
 * An EditText for script inputs that keeps its own records beside the widget state. It stores the
 * last IME action set by setImeFlags, the input type last set through setInputTypeFlags (null
 * until then), the focus direction reported through FocusAware, and the current text,
 * editor-action and keyboard-height listeners. init gives it single-line, vertically centred text
 * with no padding and a plain text type. The stored IME action is reapplied when the keyboard
 * connects, and autofocus is requested after attachment.
 */
package com.evdavex.stable.input;

import android.graphics.Rect;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base.Markable;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.events.FocusAware;
import com.evdavex.stable.events.FocusAware.FocusDirection;
import com.evdavex.stable.events.NamedValue;
import com.evdavex.stable.shape.DrawableUtils;
import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.text3.TextStyleApplier;

public class InputView extends EditText
        implements FocusAware, ItemSource, Markable {
    /**
     * Set only through setFocusDirection; InputAttributeHandler reads it to report focus that is
     * about to change.
     */
    private FocusAware.FocusDirection focusState;
    /**
     * Stored without the NO_EXTRACT_UI bit that setImeFlags adds to the widget's options.
     */
    private int imeFlags;
    private boolean autoFocus;
    private boolean holdKeyboard;
    private EditorActionHandler editorActionListener;
    private TextChangeListener textWatcher;
    private KeyboardHeightListener keyboardListener;
    /**
     * Null until setInputTypeFlags runs; calls to setInputType, as in init, leave it unchanged.
     */
    private Integer inputType = null;

    public TextChangeListener getTextWatcher() {
        return this.textWatcher;
    }

    public EditorActionHandler getEditorActionListener() {
        return editorActionListener;
    }

    public KeyboardHeightListener getKeyboardListener() {
        return keyboardListener;
    }

    public Integer getInputTypeFlags() {
        return this.inputType;
    }

    public FocusAware.FocusDirection getFocusState() {
        return this.focusState;
    }

    public InputView(RefererListener host) {
        super(host.getContext());
        init(host);
    }

    private void setFocusableAll(boolean b) {
        setFocusable(b);
        setFocusableInTouchMode(b);
    }

    protected void init(RefererListener host) {
        TextStyler.applySmallDefault(this);
        int spacing = 0;
        setPadding(spacing, spacing, spacing, spacing);
        DrawableUtils.applyPlainBackground(this);

        setEditorActionListener(new EditorActionHandler(host));
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setImeFlags(0);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setAutoFocus(boolean b) {
        this.autoFocus = b;
    }

    /**
     * The flag lives in EditorActionHandler, so a view with no handler ignores it.
     */
    public void setConfirmHold(boolean b) {
        if (editorActionListener != null) {
            editorActionListener.setBlurOnSubmit(b);
        }
    }

    public void setHoldKeyboard(boolean b) {
        holdKeyboard = b;
    }

    public void removeTextWatcher(TextChangeListener watcher) {
        super.removeTextChangedListener(watcher);
        // The listener is always detached from the widget, but the record is cleared only when it
        // is the tracked watcher.
        if (watcher == textWatcher) {
            textWatcher = null;
        }
    }

    public void addTextWatcher(TextChangeListener watcher) {
        super.addTextChangedListener(watcher);
        textWatcher = watcher;
    }

    /**
     * Only the record changes here; InputComponent unregisters the listener from KeyboardUtils.
     */
    public void removeKeyboardListener(KeyboardHeightListener watcher) {
        if (watcher == keyboardListener) {
            keyboardListener = null;
        }
    }

    public void addKeyboardListener(KeyboardHeightListener watcher) {
        keyboardListener = watcher;
    }

    public void setAdjustPosition(boolean b) {
    }

    public void setImeFlags(int imeFlags) {
        this.imeFlags = imeFlags;
        setImeOptions(imeFlags | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public void setInputTypeFlags(int flags) {
        this.inputType = flags;
        super.setInputType(flags);
    }

    public void setEditorActionListener(EditorActionHandler handler) {
        this.editorActionListener = handler;
        super.setOnEditorActionListener(handler);
    }

    @Override
    public void setFocusDirection(FocusAware.FocusDirection state) {
        this.focusState = state;
    }

    public boolean hasInputType() {
        return inputType != null;
    }

    public boolean isHoldKeyboard() {
        return holdKeyboard;
    }

    @Override
    public void reload() {
        TextStyleApplier.applyTextContent(this, "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFocus) {
            // Posted so that focus is requested after the attach pass completes rather than during
            // it.
            post(new Runnable() {
                @Override
                public void run() {
                    InputAttributeHandler.applyFocus(InputView.this, true);
                }
            });
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Example: outAttrs action IME_ACTION_DONE (6) with imeFlags IME_ACTION_SEND (4): 4 & 6 is
        // nonzero, so XOR clears the 6 and SEND is set in its place. IME_ACTION_GO (2) against
        // IME_ACTION_NEXT (5) shares no bit, so the options stay as they are.
        if (imeFlags != 0) {
            int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            // Only flip if a flag for this action is already set
            if ((imeFlags & imeActions) != 0) {
                outAttrs.imeOptions ^= imeActions;
                outAttrs.imeOptions |= imeFlags;
                outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                // Clearing this flag lets the keyboard replace its Enter key with the action.
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }
        return ic;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // move cursor to end.
            if (getSelectionEnd() == 0) {
                setSelection(getText().length());
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Same-state calls return early; otherwise focusability follows enabled, so a disabled
        // input cannot take focus.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);

        setFocusableAll(enabled);
    }

    @Override
    public String toString() {
        return "[input]";
    }

    @Override
    public int size() {
        return 3;
    }

    @Override
    public NamedValue values() {
        String slotName = ViewUtils.getViewName(this);
        // A view with no name contributes nothing, and a null text is sent as an empty string.
        if (slotName == null)
            return null;
        Object value = TextStyler.getDisplayText(this);
        if (value == null)
            value = "";
        return new NamedValue(slotName, value);
    }
}
