/*
 * Shows the preview text that FeedbackController passes in the FEEDBACK_STRING extra, read-only,
 * in a TextScrollView set as the whole content view.
 */
package com.gardatro.gui.feedback;

import android.os.Bundle;

import com.gardatro.AstroPlayerActivity;

import unnamed.TextScrollView;

public class PreviewFeedbackController extends AstroPlayerActivity {
    private TextScrollView previewView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        previewView = new TextScrollView(this);
        String fb = getIntent().getStringExtra("FEEDBACK_STRING");
        previewView.setText(fb);
        setContentView(previewView);
    }
}
