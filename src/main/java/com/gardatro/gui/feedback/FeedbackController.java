/*
 * Lets the user type a feedback message and either preview it on a separate screen or upload it as
 * a form POST. Both FeedbackView buttons go to the single onClick, which tells them apart by
 * identity. Preview hands the formatted text to PreviewFeedbackController through the
 * FEEDBACK_STRING extra. Send builds the request on the UI thread, runs the network call on a new
 * thread and closes the screen at once. Results reach the user as toasts that showMessage posts
 * back to the UI thread.
 */
package com.gardatro.gui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.FeedbackView;
import unnamed.StringUtils;

public class FeedbackController extends AstroPlayerActivity implements View.OnClickListener {
    private FeedbackView feedbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SEND_FEEDBACK);

        feedbackView = new FeedbackView(this);
        bindListeners();
        setContentView(feedbackView);
    }

    private void bindListeners() {
        feedbackView.getPreviewButton().setOnClickListener(this);
        feedbackView.getSendButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String msg = feedbackView.getMsg().getText().toString();
        if (v == feedbackView.getPreviewButton()) {
            // The preview puts a header line before the message, so "hi" becomes "Message:\nhi".
            StringBuffer report = new StringBuffer();
            report.append("Message:\n").append(msg);

            Intent i = new Intent(this, PreviewFeedbackController.class);
            i.putExtra("FEEDBACK_STRING", report.toString());
            startActivity(i);
        }
        else if (v == feedbackView.getSendButton()) {
            sendFeedback(msg);
            // Runs right after sendFeedback returns, before the upload thread finishes, and also
            // when a blank message was rejected; the result toast is still posted through
            // runOnUiThread.
            finish();
        }
    }

    private void sendFeedback(String msg) {
        postFeedback(msg, "", "", "", "", "", "", "");
    }

    private void postFeedback(String msg, String logcat, final String packageName, final String packageVersion, final String phoneModel, final String androidVersion, final String currentFileType, final String runningApps) {
        try {
            // A message that StringUtils reports as blank stops here with a toast, and no request
            // is made.
            if (StringUtils.isBlank(msg)) {
                showMessage(R.string.FEEDBACK_IS_EMPTY);
                return;
            }

            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpPost post = new HttpPost(Options.feedbackUrl + "/traces/log.php");

            // The message travels in the logcat field; the other six fields carry what
            // sendFeedback passed, which is empty strings.
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("package_name", packageName));
            nameValuePairs.add(new BasicNameValuePair("package_version", packageVersion));
            nameValuePairs.add(new BasicNameValuePair("phone_model", phoneModel));
            nameValuePairs.add(new BasicNameValuePair("android_version", androidVersion));
            nameValuePairs.add(new BasicNameValuePair("current_file_type", currentFileType));
            nameValuePairs.add(new BasicNameValuePair("running_apps", runningApps));
            nameValuePairs.add(new BasicNameValuePair("logcat", msg));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Any response that arrives counts as success, whatever its status. Only an
            // IOException shows the failure toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.execute(post);
                        showMessage(R.string.THANKS_FOR_YOUR_FEEDBACK);
                    }
                    catch (IOException e) {
                        ExceptionLogger.logException(e);
                        showMessage(R.string.FEEDBACK_FAILED_CHECK_CONNECTION);
                    }
                    finally {
                        // Each call creates its own client, so its connection manager is shut down
                        // after every attempt.
                        client.getConnectionManager().shutdown();
                    }
                }
            }).start();
        }
        catch (Exception e) {
            // Catches failures while the request is being built, such as form encoding. They are
            // logged, but no toast is shown.
            ExceptionLogger.logException(e);
            Log.e("LOG", android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Callers include the upload thread, so the toast is always posted through runOnUiThread.
     */
    private void showMessage(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils2.postToast(messageId, FeedbackController.this);
            }
        });
    }
}
