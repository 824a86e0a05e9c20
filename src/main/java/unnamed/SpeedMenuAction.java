/*
 * Turns each playback speed choice into a menu entry whose execute applies it through
 * PlaybackSpeedOptions and confirms with a toast. The nine fixed options pass their own speed.
 * FASTER and SLOWER step the current Options.playbackSpeed by Options.playbackSpeedIncrement,
 * NORMAL resets the speed, and OPTIONS opens the PlaybackSpeedOptions activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.astroplayerdarfm.R;

public class SpeedMenuAction extends MenuAction {
    private final SpeedOption action;
    private final Context context;

    public SpeedMenuAction(SpeedOption action, Context context) {
        // labelRes -1 marks a literal label such as "1.50x"; any other value is looked up as a
        // string resource.
        super(action.labelRes == -1 ? action.label : context.getString(action.labelRes));
        this.action = action;
        this.context = context;
    }

    @Override
    public void execute() {
        switch (this.action) {
            case SPEED_080:
            case SPEED_090:
            case SPEED_110:
            case SPEED_120:
            case SPEED_130:
            case SPEED_140:
            case SPEED_150:
            case SPEED_175:
            case SPEED_200:
                applySpeed(this.action.speed);
                break;
            case SPEED_NORMAL:
                PlaybackSpeedOptions.resetPlaybackSpeed(context);

                DialogUtils2.postToast(context.getString(action.labelRes), context);

                break;
            case SPEED_OPTIONS:
                Intent intent = new Intent(this.context, PlaybackSpeedOptions.class);
                // Needed because context need not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                break;
            case SPEED_FASTER:
                // No bound is applied here. With a speed of 1.0 and an increment of 0.1, FASTER
                // passes 1.1 and SLOWER passes 0.9.
                applySpeed(Options.playbackSpeed + Options.playbackSpeedIncrement);
                break;
            case SPEED_SLOWER:
                applySpeed(Options.playbackSpeed - Options.playbackSpeedIncrement);
                break;
            default:
                break;
        }
    }

    /**
     * The toast shows the option's label, not the resulting number, so FASTER and SLOWER report
     * their names rather than the new speed.
     */
    private void applySpeed(float speed) {
        PlaybackSpeedOptions.setPlaybackSpeed(this.context, speed);

        if (action.labelRes == -1) {
            DialogUtils2.postToast(action.label, context);
        } else {
            DialogUtils2.postToast(context.getString(action.labelRes), context);
        }
    }

    /**
     * Options with literal labels carry their own speed. Options with resource labels keep speed
     * 0, which execute never reads for them.
     */
    public enum SpeedOption {
        SPEED_200("2.00x", 2.0f),
        SPEED_175("1.75x", 1.75f),
        SPEED_150("1.50x", 1.5f),
        SPEED_140("1.40x", 1.4f),
        SPEED_130("1.30x", 1.3f),
        SPEED_120("1.20x", 1.2f),
        SPEED_110("1.10x", 1.1f),
        SPEED_090("0.90x", 0.9f),
        SPEED_080("0.80x", 0.8f),
        SPEED_NORMAL(R.string.PLAYBACK_SPEED_NORMAL, 0),
        SPEED_FASTER(R.string.PLAYBACK_SPEED_FASTER, 0),
        SPEED_SLOWER(R.string.PLAYBACK_SPEED_SLOWER, 0),
        SPEED_OPTIONS(R.string.PLAYBACK_SPEED_OPTIONS, 0);

        final String label;
        final int labelRes;
        final float speed;

        SpeedOption(String label, float speed) {
            this.labelRes = -1;
            this.label = label;
            this.speed = speed;
        }

        SpeedOption(int labelRes, float speed) {
            this.labelRes = labelRes;
            this.label = "";
            this.speed = speed;
        }

    }
}
