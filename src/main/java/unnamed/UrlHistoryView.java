/*
 * Provides a single-line URL input with a drop-down of previously entered URLs, which are kept in
 * a plain text file. The constructor builds the text field and the toggle button, then loads the
 * history file into the urls list, which the field's autocomplete adapter is built on. addUrl
 * appends new entries to the file and puts them at the front of the list. Pressing Enter calls
 * commit on the hosting context, which must implement CommitListener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astroplayerdarfm.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UrlHistoryView extends LinearLayout {

    private AutoCompleteTextView textField;
    private ImageButton dropdownButton;

    private String historyFileName = "";
    private File historyFile = null;
    /**
     * Newest first, because loadHistory and addUrl both insert at index 0.
     */
    private List<String> urls = new ArrayList<String>();
    /**
     * Changes only on the toggle button's clicks.
     */
    private boolean dropdownOpen = false;
    private String hint;

    private Context context;

    /**
     * hint is assigned before buildViews because buildViews reads it, and historyFileName is
     * assigned before loadHistory because loadHistory opens that file.
     */
    public UrlHistoryView(Context context, String historyFileName, String hint) {
        super(context);
        this.context = context;
        this.hint = hint;
        buildViews(context);
        this.historyFileName = historyFileName;
        loadHistory();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.FILL_HORIZONTAL;
        setLayoutParams(params);

        // The adapter is built on the urls list that loadHistory has just filled.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, urls));
    }

    public UrlHistoryView(Context context, String historyFileName) {
        this(context, historyFileName, null);
    }

    private void buildViews(Context context) {
        setOrientation(HORIZONTAL);

        setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                )
        );

        textField = new AutoCompleteTextView(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Enter commits through the hosting context and hides the soft keyboard; the key
                // is still passed on to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((CommitListener) UrlHistoryView.this.context).commit();
                    ((InputMethodManager) UrlHistoryView.this.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getWindowToken(), 0);
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        if (hint != null) {
            textField.setHint(hint);
        }

        textField.setSingleLine();
        textField.setInputType(114689);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1f
        );
        params.gravity = Gravity.CENTER;
        addView(textField, params);

        dropdownButton = new ImageButton(context);

        dropdownButton.setImageResource(
                android.R.drawable.arrow_down_float);
        dropdownButton.setBackgroundResource(R.drawable.btn_default);
        // Each click switches between showing and dismissing the drop-down.
        dropdownButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dropdownOpen) {
                    textField.dismissDropDown();
                    dropdownOpen = false;
                } else {
                    textField.showDropDown();
                    dropdownOpen = true;
                }
            }
        });

        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        addView(dropdownButton, params);
    }

    /**
     * Duplicates are ignored by exact string equality. A new URL is written to the file before the
     * in-memory list changes.
     */
    public void addUrl(String url) {
        if (!urls.contains(url)) {
            saveUrl(url);
            urls.add(0, url);
        }
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Lines are read from top to bottom and each one is put at index 0, so the file's last line
     * comes first; e.g. a file with a then b gives [b, a]. Reading stops at the first blank line,
     * and a read error is logged, keeping whatever was loaded.
     */
    private void loadHistory() {
        historyFile = new File(historyFileName);
        if (historyFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(historyFile));
                String line;

                while ((line = reader.readLine()) != null) {
                    if (StringUtils.isBlank(line)) {
                        break;
                    }

                    urls.add(0, line);

                }

                reader.close();
            } catch (IOException ex) {
                ExceptionLogger.logException(ex);
            }
        }
    }

    /**
     * Opens the file in append mode, creating it first if needed, so each saved URL goes after the
     * existing content and comes first on the next load. Does nothing while historyFile is null.
     */
    private void saveUrl(String URL) {
        try {
            if (historyFile != null) {
                if (!historyFile.exists()) {
                    historyFile.createNewFile();
                }

                BufferedWriter w = new BufferedWriter(new FileWriter(historyFile, true));

                FileUtils.writeLine(URL, w);

                w.flush();
                w.close();
            }
        } catch (IOException ex) {
            ExceptionLogger.logException(ex);
        }

    }

    public String getText() {
        return textField.getText().toString();
    }

    public TextView getTextView() {
        return textField;
    }

    public void setText(String str) {
        textField.setText(str);
    }

    /**
     * Replaces the adapter that the constructor installed over the urls list.
     */
    public void setAdapter(ArrayAdapter<String> a) {
        textField.setAdapter(a);
    }
}
