/*
 * Maps script attributes of an input onto an InputView and reads them back. write first lets the
 * text-style base apply shared attributes, then routes each known key to a setter, and most
 * setters skip a null value. Hyphenated and camel-case aliases reach the same setter, which
 * prefers the hyphenated key. Input-type bits change through setInputTypeFlags, so the view keeps
 * a record that read later decodes into type and keyboard-type names. The static focus helpers are
 * shared with EditorActionHandler, InputComponent and InputView.
 */
package com.evdavex.stable.input;

import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.events.FocusAware.FocusDirection;
import com.evdavex.stable.text3.TextStyleApplier;
import com.evdavex.stable.util.KeyboardHelper;

import java.util.Arrays;

/**
 * <input type="text" />
 */
public class InputAttributeHandler<T extends InputView> extends TextStyleApplier<T> {
    public InputAttributeHandler(RefererListener host) {
        super(host);
    }

    @Override
    public void write(T component, JsonMap values) {
        super.write(component, values);
        // Keys are handled in the map's iteration order. type and keyboard-type both rewrite the
        // input type, so whichever comes later largely decides the final bits.
        for (String key : values.keySet()) {
            switch (key) {
                case "type":
                    applyType(component, values);
                    break;
                case "value":
                    applyValue(component, values);
                    // Keys iterated after "value" are still applied in this call.
                    break;
                case "maxlength":
                    applyMaxLength(component, values);
                    break;
                case "selection":
                    applySelection(component, values);
                    break;
                case "selection-start":
                    applySelectionStart(component, values);
                    break;
                case "selection-end":
                    applySelectionEnd(component, values);
                    break;
                case "cursor":
                    applyCursor(component, values);
                    break;
                // When both aliases are present, the setter runs once per alias and reads the
                // hyphenated key each time.
                case "confirm-type":
                case "confirmType":
                    applyConfirmType(component, values);
                    break;
                case "confirm-hold":
                case "confirmHold":
                    applyConfirmHold(component, values);
                    break;
                case "keyboard-type":
                case "keyboardType":
                    applyKeyboardType(component, values);
                    break;
                case "auto-focus":
                case "autofocus":
                    applyAutoFocus(component, values);
                    break;
                case "adjust-position":
                    applyAdjustPosition(component, values);
                    break;
                case "hold-keyboard":
                    applyHoldKeyboard(component, values);
                    break;
                case "autoCapitalize":
                    applyAutoCapitalize(component, values);
                    break;
                case "autoCorrect":
                    applyAutoCorrect(component, values);
                    break;

                case "focused":
                    // true requests focus and shows the keyboard; false hides the keyboard and
                    // clears focus, but only if the view has focus.
                    if (values.getBoolean(key) != null) {
                        applyFocus(component, values.getBoolean(key));
                    }
                    break;
            }
        }

    }

    /**
     * A null autoCorrect is ignored; the two flags are kept opposite, so
     * autocorrect on means suggestions on.
     */
    private void applyAutoCorrect(InputView component, JsonMap values) {
        Boolean val = values.getBoolean("autoCorrect");
        if (val == null) {
            return;
        }
        // Example: autoCorrect false on TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS removes
        // AUTO_CORRECT, which is absent, and adds NO_SUGGESTIONS, which is already set, so the
        // type stays as it was.
        setFlag(component, val, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        setFlag(component, !val, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private void applyAutoCapitalize(InputView component, JsonMap values) {
        Boolean val = values.getBoolean("autoCapitalize");
        if (val == null) {
            return;
        }
        setFlag(component, val, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    private void setFlag(InputView component, boolean force, int flag) {
        if (force) {
            addFlags(component, flag);
        } else {
            removeFlags(component, flag);
        }
    }

    /**
     * Starts from the view's live input type rather than the record and writes back through
     * setInputTypeFlags, so the record then matches the view.
     */
    private void addFlags(InputView component, int flag) {
        int type = component.getInputType();
        type |= flag;
        component.setInputTypeFlags(type);
    }

    /**
     * True only when every bit of nextFlag is set; a multi-bit flag with only some of its bits
     * present gives false.
     */
    private boolean hasFlag(int value, int nextFlag) {
        return (value & nextFlag) == nextFlag;
    }

    /**
     * The same read-modify-write as addFlags, clearing the bits instead of setting them.
     */
    private void removeFlags(InputView component, int flag) {
        int type = component.getInputType();
        type &= ~flag;
        component.setInputTypeFlags(type);
    }

    /**
     * Focus is requested first, so the keyboard is shown for the view that now holds it.
     */
    static void focusView(TextView view) {
        view.requestFocus();
        KeyboardHelper.getInstance(view.getContext()).showKeyboard(view);
    }

    /**
     * A view without focus is left alone, so blurring twice does nothing. The keyboard is hidden
     * while the view still holds focus, then focus is cleared.
     */
    static void blurView(TextView view) {
        if (view.hasFocus()) {
            KeyboardHelper.getInstance(view.getContext()).hideKeyboard(view);
            view.clearFocus();
        }
    }

    private void applyHoldKeyboard(InputView view, JsonMap values) {
        // Unlike the other setters, this parses the raw value with BooleanParser; a null result
        // leaves the flag unchanged.
        Boolean b = BooleanParser.parse(values.getValue("hold-keyboard"));
        if (b != null) {
            view.setHoldKeyboard(b);
        }
    }

    private void applyAdjustPosition(InputView component, JsonMap values) {
        Boolean b = values.getBoolean("adjust-position");
        if (b == null) {
            return;
        }
        component.setAdjustPosition(b);
    }

    /**
     * confirm-hold true reaches EditorActionHandler as blur-on-submit, and onEditorAction then
     * keeps focus after a submit; false makes it blur the view.
     */
    private void applyConfirmHold(InputView component, JsonMap values) {
        String key = "confirm-hold";
        if (!values.has(key))
            key = "confirmHold";
        Boolean b = values.getBoolean(key);
        if (b == null) {
            return;
        }
        component.setConfirmHold(b);
    }

    private void applyAutoFocus(InputView component, JsonMap values) {
        String key = "auto-focus";
        if (!values.has(key))
            key = "autofocus";
        Boolean b = values.getBoolean(key);
        if (b != null) {
            component.setAutoFocus(b);
        }
    }

    private void applyKeyboardType(InputView component, JsonMap values) {
        String key = "keyboard-type";
        if (!values.has(key))
            key = "keyboardType";
        String type = values.getString(key);
        if (type == null) {
            return;
        }
        // Example: with the record at TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS and
        // keyboard-type "number", those bits are cleared and TYPE_CLASS_NUMBER is added. An
        // unknown name only clears them, and a null record skips the clearing.
        Integer currentInputType = component.getInputTypeFlags();
        if (currentInputType != null) {
            removeFlags(component, currentInputType);
        }
        Integer inputType = InputTypeMap.getKeyboardType(type);
        if (inputType != null) {
            addFlags(component, inputType);
        }
    }

    /**
     * getString may return null, in which case only the reset is applied; types other than text and
     * password keep the reset text type.
     */
    private void applyType(InputView component, JsonMap values) {
        resetToText(component);
        String type = values.getString("type");
        if (type == null) {
            return;
        }
        switch (type) {
            case "text":
                component.setInputTypeFlags(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case "password":
                // The visible-password variation plus PasswordTransformationMethod shows the
                // characters masked. getTypeName reports this type as password because the
                // visible-password bits contain TYPE_TEXT_VARIATION_PASSWORD.
                component.setInputTypeFlags(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                component.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }
    }

    private void resetToText(InputView view) {
        // Skips views whose record is still null. InputView.init sets its type with setInputType,
        // which does not touch the record, so the first type write on a fresh view does no reset.
        if (!view.hasInputType()) {
            return;
        }
        view.setSingleLine(true);
        view.setImeFlags(0);
        // Uses setInputType, not setInputTypeFlags, so the record keeps its earlier value until
        // applyType sets a new one.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private void applyValue(InputView component, JsonMap values) {
        String val = values.getString("value");
        if (val == null) {
            return;
        }
        TextChangeListener watcher = component.getTextWatcher();
        if (watcher != null) {
            // no change event for a value set from outside
            watcher.setAutoUpdate(false);
            TextStyleApplier.applyTextContent(component, val);
            watcher.setAutoUpdate(true);
        } else {
            TextStyleApplier.applyTextContent(component, val);
        }
        // A focused view gets its caret moved to the end, e.g. to 5 after value "hello"; an
        // unfocused one keeps the selection left by the text change.
        if(component.isFocused()){
            component.setSelection(component.getText().length());
        }
    }

    private void applyMaxLength(InputView component, JsonMap values) {
        Integer val = values.getInteger("maxlength");
        if (val != null) {
            // Replaces every existing filter with this single LengthFilter; getMaxLengthValue
            // depends on there being exactly one.
            InputFilter filter = new InputFilter.LengthFilter(val);
            component.setFilters(new InputFilter[]{filter});
        }
    }

    @Override
    protected void applyTextAlign(T view, JsonMap values) {
        String align = values.getString("textAlign");
        if (align == null) {
            return;
        }
        // center centres both axes; left and right keep the vertical centring that InputView.init
        // sets. Any other value returns without changing gravity.
        int gravity;
        switch (align) {
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "right":
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case "left":
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            default:
                return;
        }
        view.setGravity(gravity);
    }

    /**
     * Keeps the current end; a start beyond the text length is taken as the length.
     */
    protected void applySelection(InputView component, JsonMap values) {
        Integer val = values.getInteger("selection");
        if (val != null && val >= 0) {
            int start = Math.min(val, component.getText().length());
            int end = component.getSelectionEnd();
            component.setSelection(start, end);
        }
    }

    /**
     * Keeps the current start and clamps the end to the text length; negative values are ignored,
     * as in the other selection setters.
     */
    protected void applySelectionEnd(InputView component, JsonMap values) {
        Integer val = values.getInteger("selection-end");
        if (val != null && val >= 0) {
            component.setSelection(component.getSelectionStart(), Math.min(val, component.getText().length()));
        }
    }

    protected void applySelectionStart(InputView component, JsonMap values) {
        Integer val = values.getInteger("selection-start");
        if (val != null && val >= 0) {
            int start = Math.min(val, component.getText().length());
            int end = component.getSelectionEnd();
            component.setSelection(start, end);
        }
    }

    /**
     * Collapses the selection to one caret position clamped to the text length, e.g. cursor 10 on
     * "hello" puts it at 5.
     */
    protected void applyCursor(InputView component, JsonMap values) {
        Integer val = values.getInteger("cursor");
        if (val != null && val >= 0) {
            component.setSelection(Math.min(val, component.getText().length()));
        }
    }

    private void applyConfirmType(InputView component, JsonMap values) {
        String key = "confirm-type";
        if (!values.has(key)) {
            key = "confirmType";
        }
        String type = values.getString(key);
        if (type == null) {
            return;
        }
        // Unknown names fall back to 0, the same value that "default" and "return" map to, which
        // clears any action set earlier.
        Integer conType = InputTypeMap.getConfirmType(type);
        int value;
        if (conType != null) {
            value = conType;
        } else {
            value = 0;
        }
        // setImeFlags also stores the value for InputView.onCreateInputConnection and adds
        // IME_FLAG_NO_EXTRACT_UI.
        component.setImeFlags(value);
    }

    @Override
    public Object read(T component, String key) {
        switch (key) {
            case "type":
                return getTypeName(component);
            case "selection":
                return getSelectionValue(component);
            case "focused":
                return getFocusedValue(component);
            case "maxlength":
                return getMaxLengthValue(component);
            case "keyboard-type":
            case "keyboardType":
                return getKeyboardTypeName(component);
            case "autoCapitalize":
                return getAutoCapitalizeValue(component);
            case "autoCorrect":
                return getAutoCorrectValue(component);
        }
        // Other keys fall through to the text-style base.
        return super.read(component, key);
    }

    private Object getAutoCorrectValue(InputView component) {
        int inputType = component.getInputType();
        // Reads the view's live type, not the record, so it also reflects changes made through
        // setInputType.
        return hasFlag(inputType, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
    }

    private Object getAutoCapitalizeValue(InputView component) {
        int inputType = component.getInputType();
        return hasFlag(inputType, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    private String getKeyboardTypeName(InputView component) {
        return InputTypeMap.getKeyboardTypeName(component.getInputTypeFlags());
    }

    private Object getFocusedValue(InputView component) {
        // Also counts a pending focus change: focused but not LOOSING, or unfocused but GAINING,
        // both as set through setFocusDirection.
        return (component.hasFocus() && component.getFocusState() != FocusDirection.LOOSING)
                || (!component.hasFocus() && component.getFocusState() == FocusDirection.GAINING);
    }

    private Object getMaxLengthValue(InputView component) {
        // LengthFilter.getMax exists only from API 21, so older versions report null; a filter
        // list of any other length also gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InputFilter[] filters = component.getFilters();
            if (filters != null && filters.length == 1) {
                return ((InputFilter.LengthFilter) filters[0]).getMax();
            }
        }
        return null;
    }

    protected Object getSelectionValue(InputView component) {
        // Returned as a two-element list, [start, end].
        return Arrays.asList(component.getSelectionStart(), component.getSelectionEnd());
    }

    private Object getTypeName(InputView component) {
        // Decodes the record, not the live type. A null record, meaning no setInputTypeFlags call
        // yet, is reported as text, and any type containing the password variation bits as
        // password.
        Integer inputType = component.getInputTypeFlags();
        if (inputType == null) return "text";
        String value;
        if (hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            value = "password";
        } else {
            value = "text";
        }
        return value;
    }

    /**
     * Shared by write, InputComponent's focus method and InputView's autofocus, so all three show
     * or hide the keyboard the same way.
     */
    static void applyFocus(InputView component, boolean requestFocus) {
        if (requestFocus) {
            focusView(component);
        } else {
            blurView(component);
        }
    }
}
