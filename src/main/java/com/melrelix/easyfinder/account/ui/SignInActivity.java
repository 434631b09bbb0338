/*
 * Runs one screen that either signs in or registers an email account, with the shared operationId
 * choosing the form: 0 for sign-in, 1 for sign-up. A submit click checks the active form with
 * validateInput. Then signIn or signUp swaps the button for a spinner and passes a PlatformAccount
 * to AccountRequester under request code 103 or 101. Replies arrive as messages to handler.
 * Success goes to onSignInSuccess, which stores the credentials, broadcasts the finish action and
 * closes the screen. Failures go to showRequestError or showNetworkError, which release the
 * requester and call resetProgress.
 */
package com.melrelix.easyfinder.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.NqAccountAsistant;
import com.melrelix.easyfinder.account.PlatformAccount;
import com.melrelix.easyfinder.account.uc.AccountRequester;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.crypto.PasswordDigest;
import com.melrelix.easyfinder.service.MainService;

public class SignInActivity extends Activity {
    EditText signInAccountInput;
    EditText signInPasswordInput;
    LinearLayout signInErrorLayout;
    EditText signUpAccountInput;
    EditText signUpPasswordInput;
    EditText signUpConfirmPasswordInput;
    ImageView signInClearAccount;
    ImageView signUpClearAccount;
    ImageView signInClearPassword;
    ImageView signUpClearPassword;
    ImageView signUpClearConfirmPassword;
    private TextView forgotPasswordText;
    LinearLayout signUpErrorLayout;
    Button submitButton;

    private AccountRequester accountRequester;
    /**
     * Active form: 0 is sign-in, 1 is sign-up. It is set in onCreate from the operation_id extra
     * and afterwards by showSignInTab and showSignUpTab. Validation, error display, the text
     * watcher, the account clear button and the service-connected auto-submit all branch on it.
     */
    int operationId;
    /**
     * Set true once showRequestError has handled a failure, and back to false in onSignInSuccess.
     */
    boolean errorShown;
    /**
     * True when the launch intent carries the backup_relogin extra, and read again on every
     * onResume. Together with restoreRelogin it keeps the sign-up tab disabled and makes Back
     * return RESULT_CANCELED.
     */
    boolean backupRelogin;
    boolean restoreRelogin;
    CheckBox licenseCheckBox;
    private Animation flashAnimation;
    private TextView progressText;
    private TextView licenseText;
    private ImageView progressImage;
    /**
     * The starting intent, returned as result data: with RESULT_OK on success, and with
     * RESULT_CANCELED when Back ends a relogin.
     */
    Intent launchIntent;

    private TextView signInErrorMessage;
    private TextView signUpErrorMessage;
    private Button signInTabButton;
    private Button signUpTabButton;

    private View progressLayout;
    private View signInLayout;
    private View signUpLayout;

    /**
     * Closes this screen on the finish action, including the one onSignInSuccess sends itself; it
     * is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melrelix.action.FINISH_ACTIVITY".equals(action)) {
                finish();
            }
        }
    };
    /**
     * Opens the reset-password web page with an ACTION_VIEW intent, which a browser normally
     * handles. The zh_cn page is chosen when NetworkUtils.isLocaleEmpty() returns true, and the
     * en_us page otherwise.
     */
    final void openResetPasswordPage() {
        String url = "http://o.vendor.example";
        if (NetworkUtils.isLocaleEmpty()) {
            switch (0) {
            case 0:
                url = "http://www.vendor.example/uc/goResetPassAndroid.html?l=zh_cn";
                break;
            case 1:
                // zh_cn
                url = "http://www.vendor.example/uc/goResetPassAndroid.html?l=zh_cn";
                break;
            case 2:
                url = "http://vm.vendor.example:4080/uc/goResetPassAndroid.html?l=zh_cn";
                break;
            }
        } else {
            switch (0) {
            case 0:
                url = "http://www.vendor.example/uc/goResetPassAndroid.html?l=en_us";
                break;
            case 1:
                // en_us
                url = "http://www.vendor.example/uc/goResetPassAndroid.html?l=en_us";
                break;
            case 2:
                url = "http://vm.vendor.example:4080/uc/goResetPassAndroid.html?l=en_us";
                break;
            }
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }
    /**
     * Shows a failure reported through the handler with msg.arg1 as the code. It first dismisses
     * any progress dialog, releases the requester and restores the idle buttons. Codes 1 and 2
     * give a network toast on either form. On sign-in, 3 marks the account field and 4 the
     * password field, both with the wrong-credentials message. On sign-up, 3 shows the
     * account-exists message. Any other code shows nothing.
     */
    private void showRequestError(int error) {
        DialogUtils.dismissProgressDialog();
        if (accountRequester != null) {
            accountRequester.release();
        }
        resetProgress();
        switch(operationId)
        {
        case 0:
            switch (error) {
            case 1:
            case 2:
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case 3: {
                signInErrorLayout.setVisibility(View.VISIBLE);
                signInErrorLayout.startAnimation(flashAnimation);
                signInErrorMessage.setText(R.string.wrong_username_psw);
                // Each error marks a single field: the other field gets its plain background back
                // in case an earlier error had marked it.
                signInAccountInput.setBackgroundResource(R.drawable.bg_edittext_error);
                signInPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                break;
            }
            case 4:
                signInErrorLayout.setVisibility(View.VISIBLE);
                signInErrorLayout.startAnimation(flashAnimation);
                signInErrorMessage.setText(R.string.wrong_username_psw);
                signInAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signInPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
                break;
            }
            break;
        case 1:
            switch (error) {
            case 1:
            case 2:
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case 3:
                signUpErrorLayout.setVisibility(View.VISIBLE);
                signUpErrorLayout.startAnimation(flashAnimation);
                signUpErrorMessage.setText(R.string.account_already_exists);
                signUpConfirmPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                break;
            }
            break;
        }
        // Set for every code, including ones that displayed nothing.
        errorShown = true;
    }
	/**
	 * Does nothing if the requester is null. Otherwise it swaps the submit button for the spinner
	 * and disables the sign-up tab so the form cannot change mid-request. It then sends the
	 * credentials under platform "NQ" with request code 103, and the answer comes back as a
	 * message to handler.
	 */
	final void signIn(String account, String password)
	{
	    if (accountRequester != null) {
            submitButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(R.string.signing_in);
            signUpTabButton.setEnabled(false);
            PlatformAccount request = new PlatformAccount();
            request.setPlatform("NQ");
            request.setUserName(account);
            request.setPassword(password);
            accountRequester.request(103, request);
        }
	}
    /**
     * True when the whole password is one character repeated. For example, "aaaaaa" is true, while
     * "aaaaab" stops at index 5 and returns false. A single character counts as repeated, and an
     * empty or null string returns false.
     */
    private boolean isRepeatedCharacters(String password) {
        boolean isRepeatedCharacters = true;
        if (TextUtils.isEmpty(password))
            isRepeatedCharacters = false;
        else {
            if (password.length() > 1) {
                char ch = password.charAt(0);
                for (int i = 1; i < password.length(); i++) {
                    if (ch != password.charAt(i)) {
                        isRepeatedCharacters = false;
                        break;
                    }
                }
            }
        }
        return isRepeatedCharacters;
    }
    /**
     * Runs the checks in order and stops at the first failure, which shows its message, highlights
     * that field, focuses it and returns false. The order is: valid email, at least six
     * characters, then on sign-up only, not all-same or consecutive characters, then matching
     * confirmation. With operationId 0 the last two checks are skipped and repeatedPassword is
     * never read.
     */
    final boolean validateInput(String emailAddress, String password, String repeatedPassword) {
        boolean validate = false;
        if (!CommonUtils.isValidEmail(emailAddress)) {
            switch (operationId) {
            case 0:
                signInErrorLayout.setVisibility(View.VISIBLE);
                signInErrorLayout.startAnimation(flashAnimation);
                signInErrorMessage.setText(R.string.invalid_email);
                signInAccountInput.setBackgroundResource(R.drawable.bg_edittext_error);
                signInPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signInAccountInput.requestFocus();
                break;
            case 1:
                signUpErrorLayout.setVisibility(View.VISIBLE);
                signUpErrorLayout.startAnimation(flashAnimation);
                signUpErrorMessage.setText(R.string.invalid_email);
                signUpAccountInput.setBackgroundResource(R.drawable.bg_edittext_error);
                signUpPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signUpConfirmPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signUpAccountInput.requestFocus();
                break;
            }
        }
        else if (password.length() < 6) {
            switch (operationId) {
            case 0:
                signInErrorLayout.setVisibility(View.VISIBLE);
                signInErrorLayout.startAnimation(flashAnimation);
                signInErrorMessage.setText(R.string.at_least_six_character);
                signInAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signInPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
                signInPasswordInput.requestFocus();
                break;
            case 1:
                signUpErrorLayout.setVisibility(View.VISIBLE);
                signUpErrorLayout.startAnimation(flashAnimation);
                signUpErrorMessage.setText(R.string.at_least_six_character);
                signUpAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                signUpPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
                signUpPasswordInput.requestFocus();
                signUpConfirmPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                break;
            }
        }
        else {
            // Sign-in accepts any valid email with a password of six or more characters; strength
            // and confirmation are checked only on sign-up.
            if (operationId != 1) {
                validate = true;
            }
            else {
                // Reached only with six or more characters, so isContinuousCharacters always has a
                // first code point to read. For example, "111111" and "abcdef" are both rejected
                // here.
                if (isRepeatedCharacters(password) || isContinuousCharacters(password)) {
                    signUpErrorLayout.setVisibility(View.VISIBLE);
                    signUpErrorLayout.startAnimation(flashAnimation);
                    signUpErrorMessage.setText(R.string.same_or_continuation_character);
                    signUpAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                    signUpConfirmPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                    signUpPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
                    signUpPasswordInput.requestFocus();
                }
                else if (!(repeatedPassword.equals(password))) {
                    signUpErrorLayout.setVisibility(View.VISIBLE);
                    signUpErrorLayout.startAnimation(flashAnimation);
                    signUpErrorMessage.setText(R.string.psw_not_match);
                    signUpAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                    signUpPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
                    signUpConfirmPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
                    signUpConfirmPasswordInput.requestFocus();
                }
                else
                    validate = true;
            }
        }
        return validate;
    }
	/**
	 * Shows the sign-in form and disables its own tab so a second tap does nothing, while enabling
	 * the sign-up tab. It hides the licence controls and shows the forgot-password link.
	 */
	final void showSignInTab()
	{
	    signInLayout.setVisibility(View.VISIBLE);
        signUpLayout.setVisibility(View.GONE);
        signInTabButton.setBackgroundResource(R.drawable.tab_select);
        signInTabButton.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
        signInTabButton.setEnabled(false);
        signUpTabButton.setBackgroundResource(R.drawable.tab_unselect);
        signUpTabButton.setTextColor(getResources().getColor(R.color.nq_color_white));
        // During a backup or restore relogin, onResume disables this again right after calling
        // this method.
        signUpTabButton.setEnabled(true);
        licenseCheckBox.setVisibility(View.GONE);
        licenseText.setVisibility(View.GONE);
        forgotPasswordText.setVisibility(View.VISIBLE);
        // Sign-in needs no licence box, so an unticked one left on the sign-up tab blocks nothing.
        submitButton.setEnabled(true);
        // operationId changes before the setText below because that setText fires the text watcher
        // on submitButton, which then refreshes the newly shown form.
        operationId = 0;
        submitButton.setText(R.string.text_sign_in);
	}
	/**
	 * Handles both login and register success. It clears both error banners and restores the
	 * active form's field backgrounds. It then records the account in the account preferences,
	 * notifies and closes the sign-in screens, and starts MainService with the value 22.
	 */
	final void onSignInSuccess(String account, String password)
	{
	    DialogUtils.dismissProgressDialog();
        if (accountRequester != null) {
            accountRequester.release();
        }
        signInErrorLayout.setVisibility(View.GONE);
        signUpErrorLayout.setVisibility(View.GONE);
        switch (operationId) {
        case 0:
            signInAccountInput.setBackgroundResource(R.drawable.list_rounded_corner_middle);
            signInPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_bottom);
            break;
        case 1:
            signUpConfirmPasswordInput.setBackgroundResource(R.drawable.list_rounded_corner_bottom);
            break;
        }
        // The password is stored only as the PasswordDigest.encode result; the account string
        // fills both the username and the account name, and the account type is set to 0.
        PrefStore pref = PrefsRegistry.getInstance(this).accountPrefs;
        pref.setString(AccountKey.PASSWORD, PasswordDigest.encode(password));
        pref.setString(AccountKey.USERNAME, account);
        // The email key is written only when AccountHelper finds no email yet, so an existing
        // email is kept.
        if (TextUtils.isEmpty(AccountHelper.getEmail(getApplicationContext())))
            pref.setString(AccountKey.EMAIL, account);
        pref.setInt(AccountKey.ACCOUNT_TYPE, 0);
        pref.setString(AccountKey.ACCOUNT_NAME, account);
        // SIGN_IN_OK goes out only when SignInChoiceActivity was launched for backup, restore or
        // auto-backup; its static flags are set in its onCreate.
        if (SignInChoiceActivity.backupSignIn
                || SignInChoiceActivity.restoreSignIn
                || SignInChoiceActivity.autoBackupSignIn)
            sendBroadcast(new Intent("com.nq.action.SIGN_IN_OK"));

        // The finish action closes this screen through finishReceiver and also closes
        // SignInChoiceActivity if it is running.
        sendBroadcast(new Intent("com.melrelix.action.FINISH_ACTIVITY"));
        // A caller that started this screen for a result (a backup or restore relogin) goes on.
        setResult(RESULT_OK, launchIntent);
        // finish only schedules the close, so the steps after it still run: the idle reset, event
        // logging and the MainService start.
        finish();
        resetProgress();
        errorShown = false;
        NqLogger.logInt("1110", 4);
        com.melrelix.easyfinder.common.EventTracker.logEvent(this, "1110", "4");
        startService(MainService.createIntent(getApplicationContext(), 22));
	}
	/**
	 * Mirrors signIn for registration: it disables the sign-in tab instead and sends the
	 * confirmation too, with request code 101.
	 */
	final void signUp(String account, String password, String confirmPassword)
	{
	    if (accountRequester != null) {
            submitButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(R.string.signing_up);
            signInTabButton.setEnabled(false);
            PlatformAccount request = new PlatformAccount();
            request.setPlatform("NQ");
            request.setUserName(account);
            request.setPassword(password);
            request.setConfirmPassword(confirmPassword);
            accountRequester.request(101, request);
        }
	}
	 /**
	  * True when each code point is exactly one above the one before. For example, "123456" and
	  * "abcdef" are true, while "654321" and "abcdeg" are false. A one-character string counts as
	  * continuous. Expects a non-empty string, since codePointAt(0) is read before the loop.
	  */
	 private boolean isContinuousCharacters(String password) {
	     boolean continuousCharacters = true;
	     int passwordLength = password.length();
	     int startCodePoint = password.codePointAt(0);
	     int endCodePoint;
	     for (int i = 1; i < passwordLength; i++) {
	         endCodePoint = password.codePointAt(i);
	         if (endCodePoint - startCodePoint != 1) {
                 continuousCharacters = false;
                 break;
             }
	         startCodePoint = endCodePoint;
	     }
	     return continuousCharacters;
	}
	/**
	 * Does the same cleanup as showRequestError, then shows a network toast; it leaves the error
	 * banners and errorShown untouched.
	 */
	final void showNetworkError()
	{
	    DialogUtils.dismissProgressDialog();
        if (accountRequester != null) {
            accountRequester.release();
        }
        resetProgress();
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
	}
    /**
     * Shows the sign-up form with the licence checkbox and link, hides forgot-password, disables
     * its own tab and sets operationId to 1. The submit button's enabled state is left as the
     * checkbox listener or showSignInTab last set it.
     */
    final void showSignUpTab() {
        signInLayout.setVisibility(View.GONE);
        signUpLayout.setVisibility(View.VISIBLE);
        signInTabButton.setBackgroundResource(R.drawable.tab_unselect);
        signInTabButton.setTextColor(getResources().getColor(R.color.nq_color_white));
        signInTabButton.setEnabled(true);
        signUpTabButton.setBackgroundResource(R.drawable.tab_select);
        signUpTabButton.setTextColor(getResources().getColor(R.color.nq_color_medium_grey));
        signUpTabButton.setEnabled(false);
        licenseCheckBox.setVisibility(View.VISIBLE);
        licenseText.setVisibility(View.VISIBLE);
        forgotPasswordText.setVisibility(View.GONE);
        operationId = 1;
        submitButton.setText(R.string.text_sign_up);
    }

    /**
     * Returns the screen to its idle state: submit visible, spinner hidden and both tab buttons
     * enabled, but the sign-up tab stays blocked during a backup or restore relogin.
     */
    private void resetProgress() {
        submitButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        signInTabButton.setEnabled(true);
        signUpTabButton.setEnabled(!(backupRelogin || restoreRelogin));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the requester first, with handler as its reply target, and then binds every view. The
     * five input fields share one text watcher, and each gets its cursor placed after any existing
     * text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sign_in);

        accountRequester = new AccountRequester(this, handler);
        forgotPasswordText = (TextView)findViewById(R.id.text_forgot_psw);
        progressText = (TextView)findViewById(R.id.progress_text);
        licenseText = (TextView)findViewById(R.id.text_agree_license);
        licenseCheckBox = (CheckBox)findViewById(R.id.cb_agree_license);
        signInAccountInput = (EditText)findViewById(R.id.sign_in_account);
        signInPasswordInput = (EditText)findViewById(R.id.sign_in_password);
        signUpAccountInput = (EditText)findViewById(R.id.sign_up_account);
        signUpPasswordInput = (EditText)findViewById(R.id.sign_up_password);
        signUpConfirmPasswordInput = (EditText)findViewById(R.id.sign_up_confirm_psw);
        submitButton = (Button)findViewById(R.id.btn_excute);
        signInTabButton = (Button)findViewById(R.id.tab_sign_in);
        signUpTabButton = (Button)findViewById(R.id.tab_sign_up);
        progressLayout = findViewById(R.id.layout_progress);
        signInLayout = findViewById(R.id.layout_sign_in);
        signUpLayout = findViewById(R.id.layout_sign_up);
        signInClearAccount = (ImageView)findViewById(R.id.sign_in_clear_account);
        signInClearPassword = (ImageView)findViewById(R.id.sign_in_clear_psw);
        signUpClearAccount = (ImageView)findViewById(R.id.sign_up_clear_account);
        signUpClearPassword = (ImageView)findViewById(R.id.sign_up_clear_psw);
        signUpClearConfirmPassword = (ImageView)findViewById(R.id.sign_up_clear_confirm_psw);
        progressImage = (ImageView)findViewById(R.id.progress);
        signInErrorLayout = (LinearLayout)findViewById(R.id.sign_in_layout_error);
        signUpErrorLayout = (LinearLayout)findViewById(R.id.sign_up_layout_error);
        signInErrorMessage = (TextView)findViewById(R.id.sign_in_error_msg);
        signUpErrorMessage = (TextView)findViewById(R.id.sign_up_error_msg);
        signInAccountInput.addTextChangedListener(textWatcher);
        signInAccountInput.setSelection(signInAccountInput.getText().length());
        signInPasswordInput.setTypeface(Typeface.SANS_SERIF);
        signInPasswordInput.addTextChangedListener(textWatcher);
        signInPasswordInput.setSelection(signInPasswordInput.getText().length());
        signUpAccountInput.addTextChangedListener(textWatcher);
        signUpAccountInput.setSelection(signUpAccountInput.getText().length());
        signUpPasswordInput.setTypeface(Typeface.SANS_SERIF);
        signUpPasswordInput.addTextChangedListener(textWatcher);
        signUpPasswordInput.setSelection(signUpPasswordInput.getText().length());
        signUpConfirmPasswordInput.setTypeface(Typeface.SANS_SERIF);
        signUpConfirmPasswordInput.addTextChangedListener(textWatcher);
        signUpConfirmPasswordInput.setSelection(signUpConfirmPasswordInput.getText().length());
        // Once the box has been toggled, submit is enabled exactly while it is checked, until the
        // sign-in tab enables it again.
        licenseCheckBox.setOnCheckedChangeListener(licenseCheckListener);
        submitButton.setOnClickListener(submitClickListener);
        signInTabButton.setOnClickListener(signInTabClickListener);
        signUpTabButton.setOnClickListener(signUpTabClickListener);
        forgotPasswordText.setOnClickListener(forgotPasswordClickListener);
        licenseText.setText(Html.fromHtml(getString(R.string.text_agree_license_agreement)));
        licenseText.setOnClickListener(licenseClickListener);
        // Both banners share one flash animation, which every error path restarts when it shows a
        // banner.
        flashAnimation = AnimationUtils.loadAnimation(this, R.anim.flash);
        signInErrorLayout.setAnimation(flashAnimation);
        signInErrorLayout.setVisibility(View.GONE);
        signUpErrorLayout.setAnimation(flashAnimation);
        signUpErrorLayout.setVisibility(View.GONE);
        // Button is a TextView, so setText on it in the tab methods fires the watcher too. That
        // refreshes the clear icons and hides the banner of the form just shown.
        submitButton.addTextChangedListener(textWatcher);
        progressLayout.setVisibility(View.GONE);
        // The clear icons start hidden, and the watcher shows each one once its field has text.
        signInClearAccount.setVisibility(View.GONE);
        signInClearPassword.setVisibility(View.GONE);
        signUpClearAccount.setVisibility(View.GONE);
        signUpClearPassword.setVisibility(View.GONE);
        signUpClearConfirmPassword.setVisibility(View.GONE);
        signInClearAccount.setOnClickListener(clearClickListener);
        signInClearPassword.setOnClickListener(clearPasswordClickListener);
        signUpClearAccount.setOnClickListener(clearClickListener);
        signUpClearPassword.setOnClickListener(clearPasswordClickListener);
        signUpClearConfirmPassword.setOnClickListener(clearConfirmClickListener);
        Animation waitProgress = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
        progressImage.setAnimation(waitProgress);
        // Defaults to sign-in when the operation_id extra is absent; onResume then shows the
        // matching tab.
        operationId = getIntent().getIntExtra("operation_id", 0);
        registerReceiver(finishReceiver, new IntentFilter("com.melrelix.action.FINISH_ACTIVITY"));
        launchIntent = getIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Back releases the requester whether or not a request is running, and super still handles the
     * key afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (accountRequester != null) {
                accountRequester.release();
            }
            // During a relogin the caller gets RESULT_CANCELED with its launch intent; otherwise
            // no result is set here.
            if (backupRelogin || restoreRelogin) {
                setResult(RESULT_CANCELED, launchIntent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.melrelix.easyfinder.common.EventTracker.endSession(SignInActivity.this);
    }

    /**
     * Shows the tab for operationId again on every resume and then rereads the relogin extras. For
     * a relogin it disables the sign-up tab after the tab method enabled it, fills in the stored
     * account name and moves focus to the password.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.melrelix.easyfinder.common.EventTracker.startSession(SignInActivity.this);
        switch (operationId) {
        case 0:
            showSignInTab();
            break;
        case 1:
            showSignUpTab();
            break;
        }
        backupRelogin = getIntent().getBooleanExtra("backup_relogin", false);
        restoreRelogin = getIntent().getBooleanExtra("restore_relogin", false);
        if (backupRelogin || restoreRelogin) {
            signUpTabButton.setEnabled(false);
            signInAccountInput.setText(AccountHelper.getAccountName(SignInActivity.this));
            signInPasswordInput.requestFocus();
        }
    }

    private CompoundButton.OnCheckedChangeListener licenseCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            submitButton.setEnabled(isChecked);
        }
    };

    private View.OnClickListener licenseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NqAccountAsistant.openLicense(SignInActivity.this);
        }
    };

    /**
     * Shared by both account clear icons: it picks the field by operationId rather than by the
     * tapped view, which works because only the active form's icons are visible.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (operationId == 0)
                signInAccountInput.setText("");
            else
                signUpAccountInput.setText("");
        }
    };

    private View.OnClickListener clearConfirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            signUpConfirmPasswordInput.setText("");
        }
    };

	/**
	 * Shared by both password clear icons, so it picks the field by the tapped view's id.
	 */
	private View.OnClickListener clearPasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sign_in_clear_psw:
				signInPasswordInput.setText("");
				break;
			case R.id.sign_up_clear_psw:
				signUpPasswordInput.setText("");
				break;
			}
		}
	};

	/**
	 * Dispatches the requester's replies by msg.what. Login and register success both end in
	 * onSignInSuccess, with the account and password taken from the message data.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case AccountRequester.MSG_LOGIN_SUCCESS:
				bundle = msg.getData();
				onSignInSuccess(bundle.getString("account"), bundle.getString("password"));
				break;
			case AccountRequester.MSG_NETWORK_ERROR:
				showNetworkError();
				break;
			// When the requester's service connects, it submits the active form at once from
			// launch extras, without validateInput. Sign-in needs "account" and "password", and
			// sign-up also needs "confirm_pwd". If any is missing or empty, the requester is
			// released and the screen returns to idle instead.
			case AccountRequester.MSG_SERVICE_CONNECTED:
				switch (operationId) {
				case 0:
					bundle = getIntent().getExtras();
					if (bundle != null) {
						String account = bundle.getString("account");
						String password = bundle.getString("password");
						if (!(TextUtils.isEmpty(account) || TextUtils.isEmpty(password))) {
							signIn(account, password);
							break;
						}
					}
					DialogUtils.dismissProgressDialog();
					if (accountRequester != null) {
						accountRequester.release();
					}
					resetProgress();
					break;
				case 1:
					bundle = getIntent().getExtras();
					if (bundle != null) {
						String account = bundle.getString("account");
						String password = bundle.getString("password");
						String confirmPwd = bundle.getString("confirm_pwd");
						if (!(TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd))) {
							signUp(account, password, confirmPwd);
							break;
						}
					}
					DialogUtils.dismissProgressDialog();
					if (accountRequester != null) {
						accountRequester.release();
					}
					resetProgress();
					break;
				}
				break;
			case AccountRequester.MSG_REGISTER_SUCCESS: {
				bundle = msg.getData();
				onSignInSuccess(bundle.getString("account"), bundle.getString("password"));
				break;
			}
			// Every other message counts as a request failure, with msg.arg1 as the error code.
			default:
				showRequestError(msg.arg1);
			}
		}
	};
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (operationId == 0) {
				String account = signInAccountInput.getText().toString();
				String password = signInPasswordInput.getText().toString();
				// Sign-in passes an empty confirmation, which validateInput never reads when
				// operationId is 0.
				if (validateInput(account, password, ""))
					signIn(account, password);
				return;
			}
			// An unticked licence box stops sign-up silently even when the button is enabled. This
			// happens, for example, after the box was unticked and the user switched to sign-in
			// and back.
			if (!(licenseCheckBox.isChecked())) {
	                return;
	        }
			String account = signUpAccountInput.getText().toString();
			String password = signUpPasswordInput.getText().toString();
			String confirmPassword = signUpConfirmPasswordInput.getText().toString();
			if (validateInput(account, password, confirmPassword))
			    signUp(account, password, confirmPassword);
		}
	};

	private View.OnClickListener signInTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSignInTab();
		}
	};
	private View.OnClickListener signUpTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSignUpTab();
		}
	};

	private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openResetPasswordPage();
        }
	};
	// Hides the error banner and shows a clear icon only next to fields that have text.
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable text) {
			// Runs on edits to any of the five fields and on submit button text changes, but only
			// refreshes the form that operationId selects.
			if (operationId == 0) {
				signInErrorLayout.setVisibility(View.GONE);
				if (TextUtils.isEmpty(signInAccountInput.getText().toString()))
					signInClearAccount.setVisibility(View.GONE);
				else
					signInClearAccount.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(signInPasswordInput.getText().toString()))
					signInClearPassword.setVisibility(View.GONE);
				else
					signInClearPassword.setVisibility(View.VISIBLE);
			} else {
				signUpErrorLayout.setVisibility(View.GONE);
				if (TextUtils.isEmpty(signUpAccountInput.getText().toString()))
					signUpClearAccount.setVisibility(View.GONE);
				else
					signUpClearAccount.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(signUpPasswordInput.getText().toString()))
					signUpClearPassword.setVisibility(View.GONE);
				else
					signUpClearPassword.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(signUpConfirmPasswordInput.getText().toString()))
					signUpClearConfirmPassword.setVisibility(View.GONE);
				else
					signUpClearConfirmPassword.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
	};
}
