/*
 * Sign-in form for a DAR.fm account with username, password and a license checkbox; the sign-in
 * button is enabled only when both fields are non-blank and the box is checked. A tap checks the
 * network and download permission, may ask to allow downloads without WiFi, then runs signIn and
 * moveLegacyFiles, each on its own background thread. signIn acquires a session and, on success,
 * stores the credentials in Options, saves them, starts the update service and sync, and finishes.
 * On failure it shows a toast or a dialog. Cancel finishes and closes the app.
 */
package com.gardatro.darfm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.AstroPlayerActionBarActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.rss.service.UpdateService;
import com.astroplayerdarfm.R;

import java.io.File;

import javax.security.auth.login.LoginException;

import unnamed.DarFmFeedParser;
import unnamed.DarfmSync;
import unnamed.ActivityNavigator;
import unnamed.ExceptionLogger;
import unnamed.FileUtils;
import unnamed.OptionsStore;
import unnamed.PropertyStore;
import unnamed.FileUtils2;
import unnamed.StorageUtil;
import unnamed.StringUtils;

public class LoginActivity extends AstroPlayerActionBarActivity {

    private EditText usernameField;
    private EditText passwordField;
    private Button cancelButton;
    private Button signInButton;
    private CheckBox licenseCheckBox;
    private TextView additionalInfoView;
    private TextView proAccountInfoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.darfm_login_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.YOUR_DARFM_ACCOUNT));
        actionBar.setIcon(R.drawable.icondarfmnew);

        usernameField = (EditText) findViewById(R.id.darfmLogin);
        passwordField = (EditText) findViewById(R.id.darfmPassword);
        cancelButton = (Button) findViewById(R.id.darfmCancel);
        signInButton = (Button) findViewById(R.id.darfmSignIn);
        licenseCheckBox = (CheckBox) findViewById(R.id.darfmLicenseConfirmation);
        additionalInfoView = (TextView) findViewById(R.id.darfmAdditionalInfo);
        proAccountInfoView = (TextView) findViewById(R.id.darfmProAccountInfo);
        progressBar = (ProgressBar) findViewById(R.id.darfmSignInProgressBar);

		// Stored values are filled in before the text watcher is attached, so these setText calls
		// do not trigger it.
		if (!StringUtils.isBlank(Options.darFmUserName)) {
			usernameField.setText(Options.darFmUserName);
        }
        usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // move focus to the password field on 'Enter'
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    passwordField.requestFocus();
                    result = true;
                }
                return result;
            }
        });
        usernameField.addTextChangedListener(textWatcher);

		if (!StringUtils.isBlank(Options.darFmPassword)) {
			passwordField.setText(Options.darFmPassword);
            // This runs before the checkbox state is set; the updateSignInButton call at the end
            // of onCreate decides the final state.
            updateSignInButton();
        }
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // close keyboard on press 'Enter'
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    result = true;
                }
                return result;
            }
        });
        passwordField.addTextChangedListener(textWatcher);

        // Set before its listener is attached, so it triggers no update here.
        licenseCheckBox.setChecked(Options.darFmUse);
        licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSignInButton();
            }
        });

        additionalInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info text toggles the checkbox, which fires its listener and updates
                // the sign-in button.
                licenseCheckBox.setChecked(!licenseCheckBox.isChecked());
            }
        });

        // fromHtml with LinkMovementMethod makes the links in the string resource tappable.
        proAccountInfoView.setText(Html.fromHtml(getString(R.string.DOWNLOAD_REQUIRES_A_PRO_ACCOUNT)));
        proAccountInfoView.setClickable(true);
        proAccountInfoView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView registerNewAccountView = (TextView) findViewById(R.id.darfmRegisterNewAccount);
        registerNewAccountView.setText(Html.fromHtml(getString(R.string.REGISTER_NEW_ACCOUNT)));
        registerNewAccountView.setClickable(true);
        registerNewAccountView.setMovementMethod(LinkMovementMethod.getInstance());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
				// The activity finishes first, then the app is closed through ActivityNavigator.
				ActivityNavigator.closeAppFromActivity(LoginActivity.this);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The progress bar is shown before any checks; the no-connection path, the No
                // button and every signIn result hide it again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.requestFocus();
				if (FileUtils.isNetworkConnected(LoginActivity.this)) {
					if (FileUtils.isDownloadAllowed(LoginActivity.this)) {
                        signIn();
                        // Started right after signIn without waiting for its result, so the legacy
                        // files are handled whether or not the login succeeds.
                        moveLegacyFiles();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle(R.string.WARNING);
                        builder.setIcon(R.drawable.ic_action_warning);
                        builder.setMessage(R.string.USE_PODCASTS_WITHOUT_WIFI);
                        builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.setVisibility(View.GONE);
                                progressBar.clearFocus();
                            }
                        });
                        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing Yes turns off the WiFi-only download option and saves
                                // it in the background before signing in.
                                Options.podcastDownloadOnlyWhenWiFi = false;
								OptionsStore.saveSettingsInBackground(LoginActivity.this);
                                signIn();
                                moveLegacyFiles();
                            }
                        });
                        builder.show();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressBar.clearFocus();
                    Toast.makeText(LoginActivity.this, R.string.MESSAGE_NO_CONNECTION, Toast.LENGTH_SHORT).show();
                }

            }
        });

        updateSignInButton();
    }

    private void signIn() {
        // Disabled so repeated taps cannot start parallel sign-ins. Every result enables it
        // again.
        signInButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
				// The shared parser is reset first so that its state and last error describe only
				// this attempt.
				FeedParserFactory.getMp3TunesFeedParser().reset();
                try {
					/* Acquire session and start loading podcasts */
					String username = usernameField.getText().toString().trim();
					// Both values are trimmed, and the trimmed values are what gets stored in
					// Options.
					String password = passwordField.getText().toString().trim();
					// A LoginException from here goes to the catch below; otherwise the result is
					// read from the parser state.
					DarFmFeedParser.acquireSessionId(username, password);

					// Any state other than 201 is handled as success; a state of 201 takes the
					// error branch.
					if (FeedParserFactory.getMp3TunesFeedParser().getState() != 201) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
                                progressBar.clearFocus();
                                signInButton.setEnabled(true);
							}

						});

						// Setting darFmUse to true stops the login prompt that DarfmTabActivity
						// shows on resume. These writes and the synchronous saveSettings run on
						// the worker thread.
						Options.darFmMode = true;
						Options.darFmUserName = username;
						Options.darFmPassword = password;
						Options.darFmUse = true;

						OptionsStore.saveSettings(LoginActivity.this);

						/* Start update service */
                        startService(UpdateService.createIntent(LoginActivity.this, false));
						// Runs after the settings are saved, so the update service and the sync
						// start with the new credentials already in Options.
						DarfmSync.start(LoginActivity.this);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, R.string.WAIT_WHILE_LOADING_DAR_FM_PODCASTS,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Called from the worker thread, after the loading toast is queued on the
                        // UI thread.
                        finish();

					} else {
						runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressBar.clearFocus();
                                // Unlike the success path, the button is re-enabled only if the
                                // form is still valid.
                                updateSignInButton();
								// Only the exact text "Login failed" maps to the generic message;
								// any other error is inserted into the format string, so "Timeout"
								// becomes DAR_FM_LOGIN_ERROR filled with "Timeout".
								String newError = FeedParserFactory.getMp3TunesFeedParser().getLastError();
								if (newError.equals("Login failed")) {
									newError = getString(R.string.DAR_FM_SERVER_RESPONSE_OR_LOGIN_ERROR);
								} else {
									newError = String.format(getString(R.string.DAR_FM_LOGIN_ERROR), newError);
								}

                                Toast.makeText(LoginActivity.this, newError, Toast.LENGTH_LONG).show();
                            }
                        });

					}
				} catch (LoginException e) {
					// The exception is logged on the worker thread. The dialog cannot be
					// cancelled, and its OK button only closes it.
					ExceptionLogger.logException(e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							progressBar.clearFocus();
							updateSignInButton();
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setTitle(R.string.WARNING);
							builder.setIcon(R.drawable.ic_action_warning);
							builder.setMessage(R.string.DAR_FM_SERVER_RESPONSE_OR_LOGIN_ERROR);
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					});
				}
			}
		}).start();
	}

	private void moveLegacyFiles() {
		new Thread(new Runnable() {
            @Override
            public void run() {
				PropertyStore store = new PropertyStore(LoginActivity.this, PropertyStore.StoreKey.DARFM);
				// A missing property defaults to "true", so the move runs; a stored value other
				// than "true" (in any case) skips it.
				boolean moveLegacy = Boolean.parseBoolean(store.getProperty("firstAppStart", "true"));
				if (moveLegacy) {
					File source = new File(Options.podcastDownloadFolder + "/DARfm");
					if (source.exists()) {
						File destination = new File(Options.DARFMDownloadFolder);
						// The "DARfm" subfolder of the podcast folder is renamed to the DAR.fm
						// download folder, and only when that subfolder exists.
						source.renameTo(destination);
					}
					File file = new File(StorageUtil.externalStorageRoot + "/astroplayerdar");
					if (file.exists()) {
						// The "astroplayerdar" directory under the external storage root is
						// deleted along with everything in it.
						FileUtils2.deleteRecursively(file);
					}
				}
			}
		}).start();
	}

	private void updateSignInButton() {
        if (isFormValid()) {
            signInButton.setEnabled(true);
        } else {
            signInButton.setEnabled(false);
        }
    }

	private boolean isFormValid() {
        // All three conditions are needed: a non-blank password, a non-blank username and a
        // checked license box.
        return !StringUtils.isBlank(passwordField.getText().toString()) &&
				!StringUtils.isBlank(usernameField.getText().toString()) && licenseCheckBox.isChecked();
    }

    /**
     * One watcher is shared by both fields, so the button is re-evaluated after every edit to
     * either field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSignInButton();
        }
    };
}
