/*
 * Bar of playback controls with a title, exposed through a static getInstance accessor.
 * getButtonsLayout builds, once, a vertical container holding a horizontal row of previous,
 * play/pause and next buttons of equal width. Clicks go to ActionProcessor on a new thread, and
 * setPlayPauseButton swaps the middle button's icon.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatro.actions.ActionProcessor;
import com.astroplayerdarfm.R;

public class ControlBar extends LinearLayout implements View.OnClickListener {

    Context context;
    TextView titleView;
    private LinearLayout buttonsContainer;
    protected ImageButton playPauseButton;
    protected ImageButton previousButton;
    protected ImageButton nextButton;

    private static ControlBar instance;

    public static ControlBar getInstance() {
        return instance;
    }


    public LinearLayout getButtonsLayout() {
        // Built on the first call and cached, so later calls return the same container. The three
        // button fields must therefore be set before the first call.
        if (buttonsContainer == null) {
            LinearLayout buttons = ViewFactory.createLinearLayout(context);
            buttonsContainer = ViewFactory.createLinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 on each of the three buttons splits the row width equally. The single
            // params object is shared by all three.
            params.weight = 1;


            playPauseButton.setLayoutParams(params);
            previousButton.setLayoutParams(params);
            nextButton.setLayoutParams(params);

            buttons.addView(previousButton);
            buttons.addView(playPauseButton);
            buttons.addView(nextButton);
            buttonsContainer.addView(buttons);

        }
        return buttonsContainer;
    }

    @Override
    public void onClick(final View view) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ActionProcessor.dispatchViewAction(context, view, "");
            }
        };

        new Thread(runnable).start();
    }

    public void setTitle(String string) {
        titleView.setText(string);
    }

    public void setPlayPauseButton(boolean b) {
        if (b) {
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_action_play);
        }
    }


    protected ControlBar() {
        super(null);
    }
}
