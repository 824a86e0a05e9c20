/*
 * Checks that TagUtils.writeTags and readTags round-trip on a private copy of a bundled tagged
 * MP3. Edited fields come back, an untouched field keeps its value, an empty string drops a field,
 * and readAudioInfo still reports the length afterwards.
 */
package com.gardatro.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

public class TagUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void writtenTagsAreReadBackAndAnEmptyValueRemovesTheField() throws Exception {
        // The resource is copied into a fresh temporary file so writing tags never touches the
        // bundled fixture; REPLACE_EXISTING is needed because newFile has already created the
        // empty target.
        File file = temp.newFile("song.mp3");
        try (InputStream in = TagUtilsTest.class.getResourceAsStream("/library/tagged.mp3")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Map<TagUtils.TagField, String> edits = new EnumMap<>(TagUtils.TagField.class);
        edits.put(TagUtils.TagField.Title, "New Title");
        edits.put(TagUtils.TagField.Lyrics, "la la la");
        // An empty value is how a field is deleted; the later check expects Genre to be absent
        // rather than mapped to "".
        edits.put(TagUtils.TagField.Genre, "");
        TagUtils.writeTags(edits, file.getPath());

        Map<TagUtils.TagField, String> tags = TagUtils.readTags(file.getPath(), false);
        assertEquals("New Title", tags.get(TagUtils.TagField.Title));
        assertEquals("la la la", tags.get(TagUtils.TagField.Lyrics));
        // Artist is not in the edit map, so it must keep the value the fixture already held.
        assertEquals("Test Artist", tags.get(TagUtils.TagField.Artist));
        assertFalse(tags.containsKey(TagUtils.TagField.Genre));
        // The audio length is read apart from the tags and must survive the rewrite.
        assertEquals("2", TagUtils.readAudioInfo(file.getPath()).get(TagUtils.AudioInfo.Length));
    }
}
