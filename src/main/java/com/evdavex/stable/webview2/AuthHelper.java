/*
 * Prompts the user for HTTP authentication credentials for a WebView and passes the answer back
 * through two listener interfaces. The constructor builds the whole dialog at once from an inner
 * LinearLayout holding username and password fields. It keeps references to those two fields so
 * the button handlers can read them later. handleAuthRequest is the main entry point: signing in
 * saves the pair and calls proceed on the HttpAuthHandler, and either cancel path calls cancel on
 * it. The static save and lookup methods choose between WebViewDatabase and the older per-WebView
 * store by API level.
 */
package com.evdavex.stable.webview2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.web2.AppEnvironment;

public class AuthHelper {
        private final Context context;
        /**
         * Created in setUpDialog during construction, so show() and the keyboard Done handler can
         * rely on it being non-null.
         */
        private AlertDialog dialog;
        private final String host;
        private final String realm;
        /**
         * Point at the EditTexts inside CredentialsView and are read only when the sign-in button
         * fires, so they give whatever the user has typed at that moment.
         */
        private TextView usernameField;
        private TextView passwordField;
        /**
         * Both listeners may be null, and each dialog callback checks before calling. They are
         * read at click time, so they can be set after the constructor has already built the
         * dialog.
         */
        private CredentialsListener credentialsListener;
        private CancelListener cancelListener;

        /**
         * Vertical stack of username label, username input, password label and password input. It
         * uses 20dp side margins and 12dp vertical gaps, converted to pixels by
         * AppEnvironment.dpToPx.
         */
        private class CredentialsView extends LinearLayout {
                private EditText userInput;
                private TextView userLabel;
                private EditText passwordInput;
                private TextView passwordLabel;

                private void buildLayout(Context context){
                        setOrientation(LinearLayout.VERTICAL);
                        userLabel = new TextView(context);
                        userLabel.setText(UiStrings.usernameLabel);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                        param.topMargin = AppEnvironment.dpToPx(12);
                        param.leftMargin = AppEnvironment.dpToPx(20);
                        param.rightMargin = AppEnvironment.dpToPx(20);
                        userLabel.setLayoutParams(param);
                        addView(userLabel);
                        userInput = new EditText(context);
                        userInput.setHorizontallyScrolling(true);
                        // The no-suggestions flag keeps the keyboard from offering completions for
                        // the account name, and IME_ACTION_NEXT moves focus on to the password
                        // field.
                        userInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        userInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        userInput.setSingleLine(true);
                        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        param1.leftMargin = AppEnvironment.dpToPx(20);
                        param1.rightMargin = AppEnvironment.dpToPx(20);
                        param1.bottomMargin = AppEnvironment.dpToPx(12);
                        userInput.setLayoutParams(param1);
                        addView(userInput);
                        
                        passwordLabel = new TextView(context);
                        passwordLabel.setText(UiStrings.passwordLabel);
                        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                        param2.leftMargin = AppEnvironment.dpToPx(20);
                        param2.rightMargin = AppEnvironment.dpToPx(20);
                        passwordLabel.setLayoutParams(param2);
                        addView(passwordLabel);
                        passwordInput = new EditText(context);
                        userInput.setHorizontallyScrolling(true);
                        // The password variation together with PasswordTransformationMethod masks
                        // the typed characters. IME_ACTION_DONE is the action the editor listener
                        // in setUpDialog waits for.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput
                                .setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        passwordInput.setSingleLine(true);
                        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        param3.leftMargin = AppEnvironment.dpToPx(20);
                        param3.rightMargin = AppEnvironment.dpToPx(20);
                        param3.bottomMargin = AppEnvironment.dpToPx(12);
                        passwordInput.setLayoutParams(param3);
                        addView(passwordInput);
                }

                CredentialsView(Context context) {
                        super(context);
                        buildLayout(context);
                }
        }

        private void setUpDialog() {
                CredentialsView credentialsView = new CredentialsView(context);
                usernameField = credentialsView.userInput;
                passwordField = credentialsView.passwordInput;
                // Pressing Done on the keyboard clicks the positive button, so submitting from the
                // keyboard runs the same credentials callback as tapping sign in. Other actions
                // return false and are left to default handling.
                passwordField.setOnEditorActionListener(new OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                        return true;
                                }
                                return false;
                        }
                });
                // Substitutes the host for %s1 and the realm for %s2 inside curly quotes. For
                // example, host1 with realm Admin gives the sign-in label, then host1, then Admin
                // in curly quotes.
                String title = UiStrings.signInLabel + "%s1\u201c%s2\u201d".replace("%s1", host).replace(
                        "%s2", realm);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setView(credentialsView)
                        .setPositiveButton(UiStrings.signInLabel,
                                new OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                // The fields are read only now, so the listener
                                                // receives the text present when the button was
                                                // pressed. An empty field yields an empty string,
                                                // not null.
                                                if (credentialsListener != null) {
                                                        credentialsListener.onCredentials(host, realm, getUsername(),
                                                                getPassword());
                                                }
                                        }
                                })
                        .setNegativeButton(UiStrings.cancelAction,
                                new OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                if (cancelListener != null) {
                                                        cancelListener.onCancel();
                                                }
                                        }
                                })
                        .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                        if (cancelListener != null) {
                                                cancelListener.onCancel();
                                        }
                                }
                        })
                        .create();
                // Requests the soft keyboard together with the dialog window so the user can type
                // immediately.
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        private String getPassword() {
                return passwordField.getText().toString();
        }

        private String getUsername() {
                return usernameField.getText().toString();
        }

        /**
         * The dialog already exists from the constructor. Focus moves to the username field after
         * showing so typing starts there.
         */
        public void show() {
                dialog.show();
                usernameField.requestFocus();
        }

        public interface CredentialsListener {
                void onCredentials(String host, String realm,
                        String usr, String pwd);
        }

        public interface CancelListener {
                void onCancel();
        }

        /**
         * Looks up a stored username and password for the host and realm. From Android O the
         * WebViewDatabase for the view's context is queried, and earlier versions use the
         * WebView's own method. The platform returns a two-element array, or null when nothing is
         * stored.
         */
        public static final String[] getSavedCredentials(final WebView view,
                String host, String realm) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return WebViewDatabase.getInstance(view.getContext())
                                .getHttpAuthUsernamePassword(host, realm);
                } else {
                        return view.getHttpAuthUsernamePassword(host, realm);
                }
        }

        public void setCancelListener(CancelListener listener) {
                this.cancelListener = listener;
        }

        /**
         * Stores the pair under host and realm with the same version split as getSavedCredentials,
         * so values saved here are found by it.
         */
        public static final void saveCredentials(final WebView view,
                String host, String realm, String username, String password) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WebViewDatabase.getInstance(view.getContext())
                                .setHttpAuthUsernamePassword(host, realm, username, password);
                } else {
                        view.setHttpAuthUsernamePassword(host, realm, username, password);
                }
        }

        public void setCredentialsListener(CredentialsListener listener) {
                this.credentialsListener = listener;
        }

        /**
         * Creates a helper for one auth challenge and shows it straight away. Signing in first
         * saves the credentials and then calls proceed with them. The negative button and a dialog
         * cancel both call cancel on the handler.
         */
        public static final void handleAuthRequest(final WebView view,
                final HttpAuthHandler handler, String host, String realm) {
                Context context = view.getContext();
                AuthHelper helper = new AuthHelper(context, host, realm);
                helper.setCredentialsListener(new CredentialsListener() {
                        @Override
                        public void onCredentials(String host, String realm, String usr,
                                String pwd) {
                                // Saving comes before proceed, so the pair is stored even if the
                                // server then rejects it.
                                AuthHelper.saveCredentials(view, host, realm, usr, pwd);
                                handler.proceed(usr, pwd);
                        }
                });
                helper.setCancelListener(new CancelListener() {
                        @Override
                        public void onCancel() {
                                handler.cancel();
                        }
                });
                helper.show();
        }

        /**
         * Fields are assigned before setUpDialog runs because the title and the positive-button
         * callback use host and realm.
         */
        public AuthHelper(Context context, String host, String realm) {
                this.context = context;
                this.host = host;
                this.realm = realm;
                setUpDialog();
        }
}
