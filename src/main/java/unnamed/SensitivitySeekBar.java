/*
 * Seek bar that builds its look in code: a nine-patch background, a left-clipped nine-patch
 * progress layer on top, and a knob drawable as the thumb. The constructor records three resource
 * ids through setters and only then loads them. The ids therefore have to be set before the
 * drawables are built.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.widget.SeekBar;

import com.astroplayerdarfm.R;

public class SensitivitySeekBar extends SeekBar {

    private int  backgroundRes;
    private int  progressRes;
    private int  knobRes;


    public SensitivitySeekBar(Context context) {
        super(context);
        setUpDrawables();
    }

    private void setUpDrawables() {
        setBackgroundResource(R.drawable.progress_bg);
        setProgressResource(R.drawable.progress);
        setKnobResource(R.raw.circle_knob);
        // Both resources are cast to NinePatchDrawable, so a resource of another drawable type
        // throws ClassCastException here.
        NinePatchDrawable bgNinePatchDrawable = (NinePatchDrawable) getResources().getDrawable(
                backgroundRes);
        NinePatchDrawable highlightNinePatchDrawable = (NinePatchDrawable) getResources()
                .getDrawable(progressRes);
        Drawable knobDrawable = getResources().getDrawable(knobRes);

        // Left-anchored horizontal clipping makes the highlight widen from the left as the clip
        // level rises with progress.
        ClipDrawable clipDrawable = new ClipDrawable(highlightNinePatchDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable1 = new LayerDrawable(new Drawable[]{bgNinePatchDrawable,
                clipDrawable});
        // A ProgressBar looks up these two ids in its layer drawable to find the background and
        // the layer to clip.
        layerDrawable1.setId(0, android.R.id.background);
        layerDrawable1.setId(1, android.R.id.progress);


        setThumb(knobDrawable);
        setProgressDrawable(layerDrawable1);
    }

    // Only remembers the resource; the drawables are built in setUpDrawables
    @Override
    public void setBackgroundResource(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setProgressResource(int progressRes) {
        this.progressRes = progressRes;
    }

    public void setKnobResource(int knobRes) {
        this.knobRes = knobRes;
    }
}
