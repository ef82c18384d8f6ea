/*
 * Reads a note file as consecutive 16-byte records. Each record holds four little-endian ints,
 * each XORed with a key built from the file's int count and a fixed constant. The resulting note
 * list is what ScoreDrawView.loadWords lays out.
 */
package com.quavovo.hsing.score;

import com.quavovo.hsing.model.WaveWord;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class WaveWordLoader {
    public static List<WaveWord> load(File file){
        List<WaveWord> group =new ArrayList<WaveWord>();
        // Any exception, including one from a record cut short at the end of the file, is logged,
        // and the notes parsed up to that point are returned.
        try {
            int len = (int)file.length();
            byte[] bytes = new byte[len];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(bytes);
            inputStream.close();
            int num = len / 4;
            int i = 0;

            while (i < len) {
                // Every field uses the same key, num ^ 0x00ffa45d, where num is the file length in
                // 4-byte ints; a 32-byte file uses 8.
                int tone = PcmConverter.readInt(bytes, i)^(num^0x00ffa45d);
                i += 4;
                int startX = PcmConverter.readInt(bytes, i)^(num^0x00ffa45d);
                i += 4;
                int  lastX = PcmConverter.readInt(bytes, i)^(num^0x00ffa45d);
                i += 4;
                int position = PcmConverter.readInt(bytes, i)^(num^0x00ffa45d);
                i += 4;
                WaveWord word = new WaveWord(position, lastX, tone, startX);
                word.nextStartTime = lastX;
                if (group.size() > 0) {
                    // Each new record overwrites the previous note's nextStartTime with its own
                    // position value, so only the last note keeps lastX there.
                    group.get(group.size() - 1).nextStartTime = position;
                }

                group.add(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }
}
