/*
 * Screen for entering and submitting a license serial. It prefills any saved serial and keeps the
 * validate button enabled only at exactly 19 characters. As the user types, it formats the input
 * into dash-separated groups of four. When the network is connected, it submits the serial to the
 * license checker, shows the result as a toast and in the title, and closes on success.
 */
package com.gardatro.licensing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardatro.AstroPlayerActivity;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.LicenseChecker;
import unnamed.MarketLauncher;
import unnamed.StringUtils;

public class RegisterActivity extends AstroPlayerActivity {

	private EditText serialField;
	private Button validateButton;
	private LicenseChecker licenseChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regdialog);
		serialField = (EditText) findViewById(R.id.lkey);
		licenseChecker = new LicenseChecker(this);
		if (!StringUtils.isEmpty((CharSequence) licenseChecker.savedSerial)) {
			serialField.setText(licenseChecker.savedSerial);
		}
		validateButton = (Button) findViewById(R.id.val);
		// 19 is four groups of four characters plus three dashes, as in "ABCD-EFGH-IJKL-MNOP".
		validateButton.setEnabled(serialField.getText().length() == 19); // 19 for the length of any valid license

		Button buyButton = (Button) findViewById(R.id.buy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketLauncher.openMarket(RegisterActivity.this);
			}
		});

		validateButton.setOnClickListener(new SubmitClickListener());

		serialField.addTextChangedListener(new SerialTextWatcher());

	}

	class SubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final String serial;
			serial = serialField.getText().toString();
			if (AppConfig.isNetworkConnected(RegisterActivity.this)) {
				// The button stays disabled until the callback re-enables it, so the serial can't
				// be submitted again while a check is pending.
				validateButton.setEnabled(false);
				licenseChecker.submitSerial(serial, new LicenseChecker.LicenseCallback() {
					@Override
					public void onResult(Integer result) {
						String message = "";
						// Any code outside 0 to 4 leaves the message empty. An empty toast is
						// still shown and the button is re-enabled.
						switch (result) {
						case 0: // licensed
							message = "succeeded";
							break;
						case 1: // serial is wrong
							message = "wrong serial number";
							break;
						case 2: // device id is wrong
							message = "wrong device id";
							break;
						case 3: // license is expired
							message = "license has been expired";
							break;
						case 4: // connection problem
							message = "internet connection problem";
							break;
						default:
							break;
						}
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
						setTitle(getTitle() + ": " + message);
						validateButton.setEnabled(true);

						// Only a successful result closes the screen. Every other result leaves
						// the user on it to retry.
						if (message.equals("succeeded")) {
							finish();
						}
					}
				});
			} else {
				Toast.makeText(RegisterActivity.this, "No internet connection. Please connect to the Internet", Toast.LENGTH_LONG).show();
			}
		}
	}

	class SerialTextWatcher implements TextWatcher {

		/**
		 * The key listener sets this flag on delete, so the next text change skips the automatic
		 * dash and the user can erase one. The flag is cleared right after.
		 */
		private int skipDeleteFlag;
		private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any dash-separated group longer than four characters rejects the edit by restoring
			// previousText.
			String[] splittedText = serialField.getText().toString().split("-");
			boolean correctInput = true;
			for (String item : splittedText) {
				if (item.length() > 4) correctInput = false;
			}

			if (correctInput) {
				serialField.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							skipDeleteFlag = 1;
						}
						return false;
					}

				});

				if (skipDeleteFlag == 0) {
					// Example: after "ABCD" the length is 4, (4+1)%5 is 0 and there is 1 group, so
					// "-" is appended. At 19 characters the text has 4 groups, so no dash is
					// added. The setText call re-enters this method with length 5, where 6%5 isn't
					// 0, so nothing is appended twice.
					if ((serialField.getText().length() + 1) % 5 == 0 &&
							(serialField.getText().toString().split("-")).length <= 3) {
						serialField.setText(serialField.getText() + "-");
						serialField.setSelection(serialField.getText().length());
					}

					previousText = serialField.getText().toString();
				} else {
					previousText = serialField.getText().toString();
					skipDeleteFlag = 0;
				}
			} else {
				serialField.setText(previousText);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 19 enables the button and fewer disables it. A longer text leaves the button
			// as it was.
			if (serialField.getText().length() == 19) {
				validateButton.setEnabled(true);
			}

			if (serialField.getText().length() < 19) {
				validateButton.setEnabled(false);
			}
		}

	}

}
