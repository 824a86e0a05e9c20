/*
 * Opens a title-less screen whose content is the control panel of a VegaViewListener. The no-title
 * feature is requested before setContentView, as Android requires, and an error-level start line
 * is logged.
 */
package com.gardatro.gui.main.vega;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.gardatro.AstroPlayerActivity;

import unnamed.VegaViewListener;

public class VegaTActivity extends AstroPlayerActivity {
    private VegaViewListener vegaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e("ASTROPLAYER", "Activity start...");
        vegaView = new VegaViewListener(this);
        setContentView(vegaView.getControlPanel());
    }
}
