/*
 * Lays out a feedback form in one vertical column: a title, a three-line message field, a
 * clickable privacy-policy link, a weighted spacer and a row with Preview and Send buttons.
 * initViews must run first, because the constructor adds the fields it creates. The getters hand
 * the message field and both buttons to callers, and this class sets no click listeners of its
 * own.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class FeedbackView extends LinearLayout {
    private TextView titleView;
    private TextView privacyLink;
    private Button previewButton;
    private Button sendButton;
    private EditText messageField;

    public FeedbackView(Context context) {
        super(context);
        initViews(context);

        setOrientation(VERTICAL);
        setPadding(5, 5, 5, 5);

        addView(titleView);
        titleView.setPadding(0, 3, 0, 3);
        addView(messageField);
        addView(privacyLink);
        privacyLink.setPadding(0, 0, 0, 6);

        LinearLayout space = ViewFactory.createLinearLayout(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The spacer's weight takes up the leftover height, which pushes the button row to the
        // bottom of the form.
        spaceParams.weight = 0.5f;
        space.setLayoutParams(spaceParams);

        addView(space);


        LinearLayout bottomButtons = ViewFactory.createLinearLayout(context);
        bottomButtons.setOrientation(HORIZONTAL);
        bottomButtons.addView(previewButton);
        // After addView the button carries LinearLayout params, so the cast succeeds; equal
        // weights of 0.5 split the row evenly between the two buttons.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewButton.getLayoutParams();
        params.weight = 0.5f;
        params.width = LayoutParams.MATCH_PARENT;

        bottomButtons.addView(sendButton);
        params = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        params.weight = 0.5f;
        params.width = LayoutParams.MATCH_PARENT;

        addView(bottomButtons);
    }

    private void initViews(Context context) {
        titleView = ViewFactory.createTextViewFromRes(context, R.string.FEEDBACK_COMMENT);
        messageField = ViewFactory.createContextMenuEditText(context);
        messageField.setLines(3);
        privacyLink = ViewFactory.createTextView(context);
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that link
        // respond to taps.
        privacyLink.setText(Html.fromHtml("<a href=\"http://music.example/privacy-policy.htm\">" + context.getString(R.string.PRIVACY_POLICY) + "</a>"));
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());

        previewButton = ViewFactory.createButtonFromRes(R.string.PREVIEW, context);
        sendButton = ViewFactory.createButtonFromRes(R.string.SEND, context);
    }

    public EditText getMsg() {
        return messageField;
    }

    public Button getPreviewButton() {
        return previewButton;
    }

    public Button getSendButton() {
        return sendButton;
    }
}
