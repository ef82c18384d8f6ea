/*
 * Parses a hand-written template payload with a default Gson, which has no field naming policy,
 * and reads it back through the getters. The key-to-field mapping therefore has to come from the
 * template classes themselves. A renamed field or key shows up as a null or wrong value in one of
 * the asserts.
 */
package com.quavovo.hsing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * An MV template's data.json is read with Gson (MaterialResManager.loadMvTemplate): the server's
 * snake_case keys reach the template's fields, and a file without "version" counts as version 1.
 */
public class MvTemplateTest {

    @Test
    public void readsTheTemplateFileKeys() {
        // The payload has no "version" and no lyric key, so the last two asserts check what a
        // missing key leaves.
        String json = "{\"id\":7,\"name\":\"Sea\",\"ttf\":\"f1\","
                + "\"effects_back\":[{\"name\":\"bg\",\"duration\":3000}],"
                + "\"main_tracks\":[{\"clips\":[{\"name\":\"p1\",\"duration\":2000}]}],"
                + "\"song_name\":{\"content\":\"Song\",\"maxWidth\":0.5},"
                + "\"support_media_type\":\"video\"}";

        MvTemplate template = new Gson().fromJson(json, MvTemplate.class);

        assertEquals(Integer.valueOf(7), template.getId());
        assertEquals("bg", template.getEffectsBack().get(0).getName());
        assertEquals(3000L, template.getEffectsBack().get(0).getDuration());
        assertEquals("p1", template.getMainTracks().get(0).getClips().get(0).getName());
        assertEquals("Song", template.getSongName().getContent());
        assertEquals("video", template.getSupportMediaType());
        // The 1 comes from the class's own default, since the JSON never sets it.
        assertEquals(Integer.valueOf(1), template.getVersion());
        assertNull(template.getLyric());
    }
}
