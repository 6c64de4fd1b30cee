/*
 * Holds two static lookup tables: keyboard-type names to Android input-type bits, and confirm-type
 * names to IME action codes. Forward lookups return null for unknown names, and the reverse
 * keyboard lookup scans for an exact value match.
 */
package com.evdavex.stable.input;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.HashMap;
import java.util.Map;

public class InputTypeMap {
    private final static HashMap<String, Integer> KEYBOARD_TYPES = new HashMap<>();

    static {
        KEYBOARD_TYPES.put("default", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        KEYBOARD_TYPES.put("decimal", InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        KEYBOARD_TYPES.put("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        KEYBOARD_TYPES.put("number", InputType.TYPE_CLASS_NUMBER);
        KEYBOARD_TYPES.put("tel", InputType.TYPE_CLASS_PHONE);
        KEYBOARD_TYPES.put("url", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // These are the same bits applyType sets for a password input, so getKeyboardTypeName maps
        // such a record back to password.
        KEYBOARD_TYPES.put("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private static final HashMap<String, Integer> CONFIRM_TYPES = new HashMap<>();

    static {
        CONFIRM_TYPES.put("default", EditorInfo.IME_NULL);
        CONFIRM_TYPES.put("send", EditorInfo.IME_ACTION_SEND);
        CONFIRM_TYPES.put("search", EditorInfo.IME_ACTION_SEARCH);
        CONFIRM_TYPES.put("next", EditorInfo.IME_ACTION_NEXT);
        CONFIRM_TYPES.put("go", EditorInfo.IME_ACTION_GO);
        CONFIRM_TYPES.put("done", EditorInfo.IME_ACTION_DONE);
        // "default" and "return" share IME_NULL, so either one clears the action.
        CONFIRM_TYPES.put("return", EditorInfo.IME_NULL);
    }

    public static Integer getConfirmType(String key) {
        return CONFIRM_TYPES.get(key);
    }

    public static String getKeyboardTypeName(Integer inputType) {
        if (inputType != null) {
            for (Map.Entry<String, Integer> entry : KEYBOARD_TYPES.entrySet()) {
                // Exact equality: a record with any extra bit, such as an added autocorrect flag,
                // matches no entry and yields null. Every value in the table is distinct, so the
                // result does not depend on HashMap order.
                if (entry.getValue().equals(inputType))
                    return entry.getKey();
            }
        }
        return null;
    }

    public static Integer getKeyboardType(String key) {
        return KEYBOARD_TYPES.get(key);
    }
}
