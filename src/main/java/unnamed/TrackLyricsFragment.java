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

import com.gardatro.track.TagUtils;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lyrics tab. The watcher records whether the text changed, so an unchanged text is not written
 * back on save.
 */
public class TrackLyricsFragment extends TrackBaseFragment implements TextWatcher {

    boolean lyricsEdited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the label is set here. Handlers are attached in onViewCreated, once the views can
        // be found through the activity.
        View rootView = inflater.inflate(R.layout.track_lyrics, null);
        Button saveFolderTagButton = (Button)rootView.findViewById(R.id.saveLyricsButton);
        saveFolderTagButton.setText(R.string.SAVE_BUTTON);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Map<TagUtils.TagField, String> folderTags = TagUtils.readTags(track.path, false); //читаем тэги...
        String lyrics = folderTags.get(TagUtils.TagField.Lyrics);  //цепляем тэг "слова"
        // The lyrics are loaded before the watcher is added, so this setText does not set
        // lyricsEdited.
        getLyricsEditor().setText(lyrics);  //помещаем слова в текст поле

        Activity rootView = getActivity();  //берем текущий интерфейс

        Button saveFolderTagButton = (Button)rootView.findViewById(R.id.saveLyricsButton);  //цепляем кнопку "сохранить"
        saveFolderTagButton.setOnClickListener(new View.OnClickListener(){  //вешаем обработчик нажатий

            @Override
            public void onClick(View v) {
                onSaveLyricsClick(v);   //сохраняем слова
            }
        });

        EditText lyricsText = (EditText)rootView.findViewById(R.id.trackLyricsText);  //цепляем интерфейс с полем ввода слов

        // This must stay after the setText above. Otherwise loading would count as an edit.
        lyricsText.addTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        lyricsEdited = true;    //ставим флаг, что текст в поле ввода слов изменён
    }

    private EditText getLyricsEditor() {
        EditText lyricsText = (EditText)getActivity().findViewById(R.id.trackLyricsText);   //цепляем интерфейс с полем ввода слов
        return lyricsText;
    }

    private void onSaveLyricsClick(View view) {

        // Nothing is written unless the text changed since the view loaded or the last save.
        if(lyricsEdited) {
            EditText lyricsText = getLyricsEditor();
            String lyrics = lyricsText.getText().toString();

            Map<TagUtils.TagField, String> map = new HashMap<TagUtils.TagField, String>();
            map.put(TagUtils.TagField.Lyrics, lyrics);

            //пишем слова в тэги файла

            TagUtils.writeTags(map, track.path);
            // Reload after writing so the track and views show the saved tags.
            reloadTrack(track);
            refreshViews();
            // the library reads the file's tags again and tells the lists
            MediaScanHelper.resetCoverArt(getActivity(), new File(track.path));

            // Reset so that a second click with no new edits does not write again.
            lyricsEdited = false;
        }

    }
}
