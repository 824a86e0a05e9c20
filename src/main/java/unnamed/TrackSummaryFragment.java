/*
 * Shows a read-only summary of one track's file. Tag values and audio properties are read once in
 * onCreate and kept in fields, then written into the activity's text views once the view exists.
 * onCreateView only inflates the layout and fills the static labels. onViewCreated then fills the
 * duration, bitrate and sampling values, the title block, and the file size and format. When the
 * track has no path, file stays null and onViewCreated returns before any value is shown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatro.track.TagUtils;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TrackSummaryFragment extends TrackBaseFragment {

    /**
     * Both maps are assigned together with file in onCreate, and onViewCreated reads them only
     * after checking that file is set.
     */
    private Map<TagUtils.AudioInfo, String> technicalInfo;
    private Map<TagUtils.TagField, String> tagValues;

    private File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (track.path == null) {
            Log.e("YL", "[TrackSummary] passed track with filename=null.");
        } else {
            file = new File(track.path);

            // Tags are read even when the file is missing; the existence check below only logs.
            tagValues = TagUtils.readTags(track.path, true);
            technicalInfo = TagUtils.readAudioInfo(track.path);

            if (!file.exists()) {
                Log.e("YL", "[TrackSummary] passed track with nonexistent filepath=" + track.path);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.track_summary, null);

        Map<Integer, Integer> labels = new HashMap<Integer, Integer>();
        labels.put(R.id.durationLabel, R.string.TRACK_SUMMARY_DURATION);
        labels.put(R.id.bitrateLabel, R.string.TACK_SUMMARY_BITRATE);
        labels.put(R.id.discretizationrateLabel, R.string.TRACK_SUMMARY_DISCRETIZATIONRATE);
        labels.put(R.id.filesizeLabel, R.string.TRACK_SUMMARY_FILESIZE);
        labels.put(R.id.formatLabel, R.string.TRACK_SUMMARY_FORMAT);

        // Each label is looked up in the freshly inflated root, so every id in the map must exist
        // in the track_summary layout or setText throws.
        for (Integer id : labels.keySet())
            ((TextView) rootView.findViewById(id)).setText(labels.get(id));

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // A null file means onCreate found no path, so the maps were never read and the fields
        // keep their layout defaults.
        if (file == null) return;
        showTechnicalInfo(technicalInfo);   // Hz, kiloBits and duration
        showTitleBlock(tagValues, file);    // title, author, album
        showFileSizeAndFormat(file);        // size and extension
    }

    private void setTextViewText(String text, int id) {

        // Views are looked up through the activity rather than this fragment's root; a missing id
        // is skipped instead of throwing.
        Activity rootView = getActivity();
        TextView targetTextView = (TextView) rootView.findViewById(id);

        if (targetTextView != null) targetTextView.setText(text);
    }


    private String formatDuration(String sDuration) {

        String result = "";

        // Null or unparsable input gives an empty string, as does zero, since no part is appended.
        if (sDuration == null) return result;

        long duration;

        try {
            duration = Long.valueOf(sDuration);
        } catch (Exception e) {
            return result;
        }

        // The value is treated as seconds and split using 30-day months and 360-day years. For
        // example, 3725 gives hrs 1, min 2, sec 5 and the text "1 h. 2:5", with seconds not
        // zero-padded. Seconds show as "5 s." only when the minute part is zero.
        int sec = (int) (duration % 60);
        int min = (int) (duration / 60 % 60);
        int hrs = (int) (duration / 3600 % 24);
        int days = (int) (duration / 86400 % 30);
        int mons = (int) (duration / 86400 / 30 % 12);
        int yrs = (int) (duration / 86400 / 30 / 12);

        StringBuilder sb = new StringBuilder();
        if (yrs > 0) {
            sb.append(String.valueOf(yrs))
                    .append(" years ");
        }
        if (mons > 0) {
            sb.append(String.valueOf(mons))
                    .append(" m. ");
        }
        if (days > 0) {
            sb.append(String.valueOf(days))
                    .append(" d. ");
        }
        if (hrs > 0) {
            sb.append(String.valueOf(hrs))
                    .append(" h. ");
        }
        if (min > 0) {
            sb.append(String.valueOf(min))
                    .append(":")
                    .append(String.valueOf(sec));
        } else if (sec > 0) {
            sb.append(String.valueOf(sec))
                    .append(" s.");
        }

        result = sb.toString();

        return result;
    }

    private void showTechnicalInfo(Map<TagUtils.AudioInfo, String> technicalInfo) {

        setTextViewText(formatDuration(technicalInfo.get(TagUtils.AudioInfo.Length)), R.id.track_summary_duration);
        setTextViewText(technicalInfo.get(TagUtils.AudioInfo.Bitrate), R.id.track_summary_bitrate);
        setTextViewText(technicalInfo.get(TagUtils.AudioInfo.DiscretizationRate), R.id.track_summary_discretization_rate);
    }

    private String getFileExtension(File f) {

        String fileName = f.getName();
        String extension = null;

        int dotPos = fileName.lastIndexOf('.');
        // A trailing dot, as in "song.", gives null so the caller shows "None"; "a.b.mp3" gives
        // "mp3".
        if (dotPos != -1 && dotPos + 1 < fileName.length()) {
            extension = fileName.substring(dotPos + 1);
        }

        return extension;
    }


    private String getFileBaseName(File f) {

        String fileName = f.getName();

        String baseName;
        int dotPos = fileName.lastIndexOf('.');
        // Everything before the last dot is kept, so ".hidden" yields an empty base name, and a
        // name without a dot is returned whole.
        if (dotPos != -1) {
            baseName = fileName.substring(0, dotPos);
        } else {
            baseName = fileName;
        }
        return baseName;
    }

    private void showFileSizeAndFormat(File f) {

        long sizeOfTheFile = f.length();

        // Each shift divides by 1024 and truncates, so the largest nonzero unit is shown. For
        // example, 5,000,000 bytes gives kbs 4882 and mbs 4, shown as "4 Mb.", and 1536 bytes
        // shows "1 Kb.".
        long kbs = sizeOfTheFile >> 10;
        long mbs = kbs >> 10;
        long gbs = mbs >> 10;

        // size:

        if (gbs > 1024) {
            setTextViewText("More than " + (gbs) + " Gb.", R.id.track_symmary_filesize);
        } else if (gbs > 0) {
            setTextViewText(gbs + " Gb.", R.id.track_symmary_filesize);
        } else if (mbs > 0) {
            setTextViewText(mbs + " Mb.", R.id.track_symmary_filesize);
        } else if (kbs > 0) {
            setTextViewText(kbs + " Kb.", R.id.track_symmary_filesize);
        } else {
            setTextViewText(sizeOfTheFile + " bytes", R.id.track_symmary_filesize);
        }

        // extension:

        String extensionOfTheFile = getFileExtension(f);
        setTextViewText(extensionOfTheFile == null ? "None" : extensionOfTheFile, R.id.track_summary_format);

    }

    private void showTitleBlock(Map<TagUtils.TagField, String> tagValues, File f) {

        StringBuilder sb = new StringBuilder();

        // The title line falls back to the file name without its extension when the title tag is
        // empty. Artist and album lines are added only when their tags are non-empty, each on its
        // own line after a localized prefix.
        String titleTag = tagValues.get(TagUtils.TagField.Title);
        if (!StringUtils.isEmpty(titleTag)) {
            sb.append(titleTag);
        } else {
            sb.append(getFileBaseName(f));
        }

        String artistTag = tagValues.get(TagUtils.TagField.Artist);
        if (artistTag != null && !artistTag.isEmpty()) {
            sb.append("\n")
                    .append(getString(R.string.TRACK_SUMMARY_TITLE_BY))
                    .append(" ")
                    .append(artistTag);
        }


        String albumTag = tagValues.get(TagUtils.TagField.Album);
        if (albumTag != null && !albumTag.isEmpty()) {
            sb.append("\n")
                    .append(getString(R.string.TRACK_SUMMARY_TITLE_FROM))
                    .append(" ")
                    .append(albumTag);
        }

        setTextViewText(sb.toString(), R.id.track_summary_title);
    }
}
