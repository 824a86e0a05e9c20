/*
 * Shows a track's tags in editable fields and writes back only the fields the user changed.
 * onViewCreated reads the tags, fills the fields, then attaches a watcher to each field listed in
 * tagFieldIds. Every edit lands in pendingTags through updateTag, keyed by tag field, so repeated
 * edits keep only the latest text. saveTags writes that map to the file, empties it, calls
 * reloadTrack and refreshViews, then resets the library's cover art for the file.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardatro.track.TagUtils;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Track tags management screen.
 */
public class TrackTagsFragment extends TrackBaseFragment {

      /**
       * Maps each editable field id to its tag. Both the watcher setup and updateTag rely on it,
       * so a field missing here is neither watched nor saved.
       */
      private static final Map<Integer, TagUtils.TagField> tagFieldIds = new HashMap<Integer, TagUtils.TagField>();

    /**
     * Holds only the fields edited since the last save; an empty map makes saving do nothing.
     */
    private Map<TagUtils.TagField, String> pendingTags = new HashMap<TagUtils.TagField, String>();


    static {
        tagFieldIds.put(R.id.albumTag, TagUtils.TagField.Album);
        tagFieldIds.put(R.id.artistTag, TagUtils.TagField.Artist);
        tagFieldIds.put(R.id.genreTag, TagUtils.TagField.Genre);
        tagFieldIds.put(R.id.commentTag, TagUtils.TagField.Comment);
        tagFieldIds.put(R.id.numberTag, TagUtils.TagField.Track);
        tagFieldIds.put(R.id.titleTag, TagUtils.TagField.Title);
        tagFieldIds.put(R.id.diskTag, TagUtils.TagField.DiskNumber);
        tagFieldIds.put(R.id.composerTag, TagUtils.TagField.Composer);
        tagFieldIds.put(R.id.albumArtistTag, TagUtils.TagField.AlbumArtist);
        tagFieldIds.put(R.id.bitsPerMinuteTag, TagUtils.TagField.BitsPerMinute);
        tagFieldIds.put(R.id.yearTag, TagUtils.TagField.Year);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.track_tags, null);

        Map<Integer, Integer> labels = new HashMap<Integer, Integer>();
        // Every id here, including the save button, must exist in the track_tags layout, or the
        // cast-and-setText loop below throws.
        labels.put(R.id.titleTagLabel, R.string.TACK_TITLE_TAG);
        labels.put(R.id.artistTagLabel, R.string.TRACK_ARTIST_TAG);
        labels.put(R.id.albumTagLabel, R.string.TRACK_ALBUM_TAG);
        labels.put(R.id.genreTagLabel, R.string.TACK_GENRE_TAG);
        labels.put(R.id.numberTagLabel, R.string.TRACK_NUMBER_TAG);
        labels.put(R.id.diskTagLabel, R.string.DISK_NUMBER_TAG);
        labels.put(R.id.yearTagLabel, R.string.TRACK_YEAR_TAG);
        labels.put(R.id.commentTagLabel, R.string.TRACK_COMMENT_TAG);
        labels.put(R.id.beatsperminTagLabel, R.string.TACK_BITSPERMIN_TAG);
        labels.put(R.id.albumartistTagLabel, R.string.TRACK_ALBUM_ARIST_TAG);
        labels.put(R.id.composerTagLabel, R.string.TRACK_COMPOSER_TAG);
        labels.put(R.id.saveTagsButton, R.string.SAVE_BUTTON);

        for (Integer id : labels.keySet())
            ((TextView) rootView.findViewById(id)).setText(labels.get(id));


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Track track = getTrack();   //цепляем текущий трэк


        // Tags are read and shown before any watcher is attached, so filling the fields does not
        // count as an edit and does not enter pendingTags.
        Map<TagUtils.TagField, String> tags = TagUtils.readTags(track.path, false);   //читаем тэги
        showTags(tags); //помещаем теги в окно

        Activity rootView = getActivity();  // ссылка на текущую активность

        ScrollView sv = (ScrollView) rootView.findViewById(R.id.tagsScrollView);     //цепляем ScrollView
        sv.scrollTo(0, 0);  //прокручиваем в начало

        Button saveTagsButton =  (Button) rootView.findViewById(R.id.saveTagsButton);   //цепляем кнопку
        saveTagsButton.setOnClickListener(new View.OnClickListener() {  //организуем обработчик нажатий
            @Override
            public void onClick(View view) {
                saveTags(view); //сохраняем теги
            }
        });

        //обработчики изменения текста для всех полей с тегами
        for (Integer fieldId : tagFieldIds.keySet()) {
            // Each watcher keeps its own field so that afterTextChanged can report which tag
            // changed.
            EditText field = (EditText) rootView.findViewById(fieldId);
            field.addTextChangedListener(new TagTextWatcher(field));
        }
    }

    public void updateTag(EditText fieldView, Editable newText) {
        // The field's view id selects the tag, and ids absent from tagFieldIds are ignored. An
        // emptied field is stored as an empty string, so it is still passed to writeTags on save.
        final TagUtils.TagField tagName = tagFieldIds.get(fieldView.getId());  //название тега
        String tagValue = newText.toString();   //самое значение тега

        if (tagName != null) {
            pendingTags.put(tagName, tagValue); //делаем пару ключ-значение
        }
    }

    private void saveTags(View view) {

        // Writing happens only after an edit. The map is cleared right after the write so later
        // saves send only new changes, and the track and views are reloaded afterwards.
        if (!pendingTags.isEmpty()) {
            //если изменения были, то сохраняем теги...
            TagUtils.writeTags(pendingTags, track.path);
            pendingTags.clear();

            reloadTrack(track);
            refreshViews();
            // the library reads the file's tags again and tells the lists
            MediaScanHelper.resetCoverArt(getActivity(), new File(track.path));
        }

    }




    /**
     * A tag missing from the map comes back null and is set as is, which leaves that field empty.
     */
    private void showTags(Map<TagUtils.TagField, String> tags) {

        setEditTextText(tags.get(TagUtils.TagField.Artist), R.id.artistTag);
        setEditTextText(tags.get(TagUtils.TagField.Album), R.id.albumTag);
        setEditTextText(tags.get(TagUtils.TagField.Genre), R.id.genreTag);
        setEditTextText(tags.get(TagUtils.TagField.Track), R.id.numberTag);
        setEditTextText(tags.get(TagUtils.TagField.Comment), R.id.commentTag);
        setEditTextText(tags.get(TagUtils.TagField.Title), R.id.titleTag);
        setEditTextText(tags.get(TagUtils.TagField.Year), R.id.yearTag);

        setEditTextText(tags.get(TagUtils.TagField.Composer), R.id.composerTag);
        setEditTextText(tags.get(TagUtils.TagField.AlbumArtist), R.id.albumArtistTag);
        setEditTextText(tags.get(TagUtils.TagField.DiskNumber), R.id.diskTag);
        setEditTextText(tags.get(TagUtils.TagField.BitsPerMinute), R.id.bitsPerMinuteTag);

    }


    private void setEditTextText(String text, int id) {
        // There is no null check here, so every id passed must exist in the activity's current
        // layout.
        EditText editText = (EditText) getActivity().findViewById(id);
        editText.setText(text);
    }


    /**
     * Text field watcher that records tag edits.
     */
    class TagTextWatcher implements TextWatcher {
        private final EditText editText;

        public TagTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * This runs after each change, so every keystroke overwrites this field's pending value.
         */
        @Override
        public void afterTextChanged(Editable s) {
            updateTag(editText, s);
        }
    }

}
