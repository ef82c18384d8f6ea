/*
 * Parses a timed lyric file into an ordered LinkedList of LyricObject lines, and reads and writes
 * per-line mark files. The load methods only pick a path and call parseLyricFile. That method lets
 * LyricLineWrapper split the file into wrapped lines, then turns each bracketed line into a
 * LyricObject with per-word LyricWord timings. It also prepends a dotted lead-in entry and trims
 * word durations so each line ends before the next one starts. saveLyricMarks stores each line's
 * mType as index lists in a JSON file, and applyLyricMarks maps such lists back onto a parsed
 * list; both count indices only over entries whose mIsPart is false.
 */
package com.quavovo.hsing.utils;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.LyricWord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricUtil {
    /**
     * Rough display width in ideograph units: each ASCII letter counts as 2/3 and each character
     * in U+4E00–U+9FA5 as 1, while digits, spaces and punctuation add nothing; for "ab你好" the
     * result is 2 + 2/1.5 ≈ 3.33.
     */
    private static float estimateLyricWidth(String word) {
        Pattern p_latin = Pattern.compile("[a-zA-Z]");
        Pattern p_ideograph = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m_latin = p_latin.matcher(word);
        Matcher m_ideograph = p_ideograph.matcher(word);
        int count_latin = 0;
        int count_ideograph = 0;
        while (m_latin.find()) count_latin++;
        while (m_ideograph.find()) count_ideograph++;
        float result = (float) (count_ideograph + count_latin / 1.5);
        return result;
    }

    /**
     * Only mode 1 has an effect: it sets mIsAllLine on every entry with non-empty lrc; no flag is
     * ever cleared here, and any other mode leaves the list untouched.
     */
    public static void setAllLineFlags(List<LyricObject> mLinkedList, int mode) {
        for (LyricObject l : mLinkedList) {
            if (!TextUtils.isEmpty(l.lrc)) {
                if (mode == 1) {
                    l.mIsAllLine = true;
                }
            }
        }
    }

    /**
     * Uses no typeface and the current screen width from ScreenUtil.
     */
    public static LinkedList<LyricObject> loadLyrics(float maxWidth, int recording_id, boolean b, boolean isSmallScreen) {
        return loadLyricsByIndex(maxWidth, recording_id, b, isSmallScreen, null, ScreenUtil.getScreenWidth());
    }

    public static LinkedList<LyricObject> loadLyricsByIndex(float maxWidth, int recording_id, boolean b, boolean isSmallScreen, Typeface typeface, int sWidth) {
        // b picks the directory: false reads from accompanyDir, true from songFriendsDir, and the
        // id is appended straight onto that string.
        String lyricFilePath = !b ? UrlConfig.accompanyDir + recording_id : UrlConfig.songFriendsDir + recording_id;
        return parseLyricFile(maxWidth, lyricFilePath, isSmallScreen, typeface, sWidth);
    }

    public static LinkedList<LyricObject> loadLyricsFromFile(float maxWidth, String sFilePath, boolean isSmallScreen) {
        return parseLyricFile(maxWidth, sFilePath, isSmallScreen, null, ScreenUtil.getScreenWidth());
    }

    /**
     * Returns an empty list when the file is missing or the wrapper yields null; any exception
     * thrown later is caught at the bottom, so callers get whatever entries were built before the
     * failure rather than an error.
     */
    public static LinkedList<LyricObject> parseLyricFile(float maxWidth, String sFilePath, boolean isSmallScreen, Typeface typeface, int sWidth) {
        LinkedList<LyricObject> mRtn = new LinkedList<LyricObject>();

        try {
            File f = new File(sFilePath);
            if (!f.exists()) {
                return mRtn;
            }
            // Filled by the wrapper with indices into words; lines at those indices are flagged
            // mIsPart below.
            ArrayList<Integer> pNewLineIdx = new ArrayList<Integer>();
            ArrayList<String> words = LyricLineWrapper.loadWrappedLyrics(maxWidth, typeface, sWidth, f, isSmallScreen, pNewLineIdx);

            if (words == null) {
                return mRtn;
            }

            LyricObject mLyric;
            // begintime is shifted by the offset tag, while timeline keeps the raw parsed start.
            long begintime, timeline = 0;
            int nOffset = 0;
            String Singer = "", Song = "";
            boolean bAllLine = true;
            int nArTag = 0;
            // j counts entries already in mRtn, the lead-in included, so mRtn.get(j - 1) is always
            // the previously added entry.
            for (int i = 0, size = words.size(), j = 0; i < size; i++) {
                String sLine = words.get(i);
                int nBracket = sLine.indexOf("]");
                // Any line starting with one of these prefixes is treated as metadata and never
                // becomes a lyric line, even when it is not a complete tag.
                if (sLine.startsWith("[ver") || sLine.startsWith("[ti") ||
                        sLine.startsWith("[ar") || sLine.startsWith("[al") ||
                        sLine.startsWith("[by") || sLine.startsWith("[t_time") ||
                        sLine.startsWith("[offset") || sLine.startsWith("[total") ||
                        sLine.startsWith("[wr") || sLine.startsWith("[start")) {
                    if (sLine.startsWith("[ver")) {
                        continue;
                    }
                    if (sLine.startsWith("[ar:")) {
                        // Takes the text between "[ar:" and the first ']'; a tag without ']' makes
                        // substring throw, which ends parsing through the outer catch.
                        Singer = sLine.substring(4, nBracket);
                        nArTag++;
                        // A second artist tag stops the loop, and the lines parsed so far are
                        // returned.
                        if (nArTag >= 2) {
                            break;
                        }
                    }
                    if (sLine.startsWith("[ti:")) {
                        Song = sLine.substring(4, nBracket);
                    }
                    if (sLine.startsWith("[offset")) {
                        // Skips the 8 characters of "[offset:"; the value is subtracted from every
                        // later begintime, and a non-integer value ends parsing via the outer
                        // catch.
                        String temp = sLine.substring(8, nBracket);
                        if (!temp.startsWith("[")) {
                            nOffset = Integer.valueOf(temp);
                        }
                    }
                    continue;
                }
                String sStripped = sLine.replaceAll("\r|\n", "");
                // Blank lines, lines not opening with '[' and lines of two characters or fewer are
                // skipped.
                if (sStripped.equals("") || !sStripped.startsWith("[") || sStripped.length() <= 2) {
                    continue;
                }
                mLyric = new LyricObject();
                final ArrayList<LyricWord> wordList = new ArrayList<LyricWord>();
                int nBegin = sLine.indexOf("[");
                if (nBegin == -1) {
                    return mRtn;
                }
                try {
                    // The line start is the first comma-separated field inside the first brackets,
                    // parsed as a double and truncated; for "[1200,3400]" both begintime and
                    // timeline become 1200, and an unparseable start skips the line.
                    String sTimeLine = sLine.substring(nBegin + 1, nBracket);
                    sTimeLine = sTimeLine.split(",")[0];
                    if (sTimeLine.startsWith("<")) {
                        sTimeLine = sTimeLine.replace("<", "");
                    }
                    begintime = Double.valueOf(sTimeLine).longValue();
                    timeline = Double.valueOf(sTimeLine).longValue();
                } catch (NumberFormatException e) {
                    continue;
                } catch (StringIndexOutOfBoundsException e) {
                    continue;
                }
                begintime = begintime - nOffset;

                String lineStart = sLine.substring(sLine.indexOf("]") + 1);
                // lines must be in ascending time order
                if (mRtn.size() > 0 && mRtn.get(mRtn.size() - 1).begintime > begintime) {
                    // An out-of-order line ends parsing instead of being skipped, so every later
                    // line is dropped too.
                    return mRtn;
                }
                String temp = "";
                // the text before the first '<' is skipped
                for (int jj = 1, l = lineStart.split("<").length; jj < l; jj++) {
                    String s = lineStart.split("<")[jj];
                    // Each segment has the form start,duration>text; its text is appended to the
                    // line text even when its timing is skipped below, so lrc can hold text that
                    // has no LyricWord.
                    String ch = s.split(">").length > 1 ? s.split(">")[1] : "";
                    temp += ch;
                    String strTime = s.split(">")[0];
                    if (strTime.split(",").length < 2) {
                        continue;
                    }
                    String start = strTime.split(",")[0];
                    String lineTime = strTime.split(",")[1];
                    int nStart, nLineTime;
                    try {
                        nStart = Integer.valueOf(start);
                        nLineTime = Integer.valueOf(lineTime);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    LyricWord wordItem = new LyricWord(ch, nLineTime);
                    // Starts smaller than the line start are taken as relative to it, others as
                    // absolute: with begintime 1200, "<0,300>Hel" starts at 1200 and
                    // "<1500,200>lo" at 1500.
                    if (nStart < begintime) {
                        wordItem.startTime = begintime + nStart;
                    } else {
                        wordItem.startTime = nStart;
                    }
                    wordList.add(wordItem);
                }
                // lead-in line of three dots before the first lyric line
                if (j == 0) {
                    LyricObject mLyricPre = new LyricObject();
                    // The lead-in covers at most 3000 before the first line; a first line at 0 is
                    // moved to 1 so the lead-in never has zero length, and that shift also carries
                    // into the real line's begintime.
                    if (begintime - 3000 > 0) {
                        mLyricPre.begintime = begintime - 3000;
                        mLyricPre.timeline = 3000;
                    } else {
                        if (begintime == 0) {
                            begintime = 1;
                        }
                        mLyricPre.begintime = 0;
                        mLyricPre.timeline = begintime;
                    }
                    mLyricPre.Singer = Singer;
                    mLyricPre.Song = Song;
                    long ctStart = 0;
                    String cc;
                    ArrayList<LyricWord> wlList = new ArrayList<LyricWord>();
                    // Builds an empty word at the lead-in start followed by three dots, each a
                    // third of the lead-in long: for a first line at 5000 the lead-in runs from
                    // 2000 and the dots start at 2000, 3000 and 4000, each lasting 1000.
                    for (int k = 0; k < 4; k++) {
                        if (k == 0) {
                            cc = "";
                        } else {
                            cc = "  ●  ";
                            ctStart = mLyricPre.timeline / 3;
                        }
                        LyricWord cw = new LyricWord(cc, ctStart);
                        cw.startTime = mLyricPre.begintime + (k - 1) * ctStart;
                        wlList.add(cw);
                        ctStart = 0;
                    }
                    mLyricPre.lrc = "  ●    ●    ●  ";
                    mLyricPre.wordList = wlList;
                    mLyricPre.lrcLength = 4;
                    mLyricPre.changeWordList();
                    mRtn.add(mLyricPre);
                    j++;
                }

                // shrink the previous line's words so they end before this line starts
                if (j > 0) {
                    LyricObject last = mRtn.get((int) (j - 1));
                    long lastTimeLine = begintime - last.begintime;
                    float wordListTimeLine = 0.0f;
                    for (int x = 0, size1 = last.wordList.size(); x < size1; x++) {
                        wordListTimeLine += last.wordList.get(x).lineTime;
                    }
                    // Only when the previous entry's word durations overrun the gap to this line
                    // by more than 20 are they scaled proportionally to fill the gap minus 20:
                    // with a gap of 1000 and two words of 600, each becomes 600 / 1200 * 980 =
                    // 490.
                    if (wordListTimeLine - lastTimeLine > 20) {
                        long time = lastTimeLine - 20;
                        for (int y = 0, wordListSize = last.wordList.size(); y < wordListSize; y++) {
                            long timeFrag = last.wordList.get(y).lineTime;
                            last.wordList.get(y).lineTime = (long) ((float) (timeFrag * 1.0) / wordListTimeLine * time);
                            last.changeWordList();
                        }
                    }
                }
                if(pNewLineIdx.contains(i)){
                    mLyric.mIsPart = true;
                }
                mLyric.begintime = begintime;
                mLyric.wordList = wordList;
                mLyric.timeLineFromParse = timeline;
                mLyric.lrc = temp;
                mLyric.Singer = Singer;
                mLyric.Song = Song;
                mLyric.changeWordList();
                // Width comes from estimateLyricWidth here, while the lead-in uses a fixed width
                // of 4.
                mLyric.lrcLength = LyricUtil.estimateLyricWidth(temp);
                mRtn.add(mLyric);
                j++;
                // A single line with two or more timed words is enough to leave bAllLine false for
                // the whole file.
                if (wordList.size() > 1) {
                    bAllLine = false;
                }
            }
            // With no multi-word line in the file, every entry, the lead-in included, gets
            // mIsAllLine set.
            if (bAllLine) {
                Iterator<LyricObject> it = mRtn.iterator();
                while (it.hasNext()) {
                    it.next().mIsAllLine = true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRtn;
    }

    /**
     * Reads the JSON written by saveLyricMarks and sets mType from its first and third index
     * lists; the second list is not read, so entries in neither list keep their current mType. A
     * match in the first list gives 2 when oldType is 1 and 1 otherwise, a match in the third
     * gives 3, and the first list wins when both match. A missing file or "mark" key leaves the
     * list unchanged; a non-numeric index throws NumberFormatException to the caller, since only
     * JSONException is caught.
     */
    public static void applyLyricMarks(File f, List<LyricObject> list, int oldType) {
        if (!f.exists()) {
            return;
        }

        String s = FileUtil.readFile(f, false);
        try {
            JSONObject o = new JSONObject(s);
            if (o.has("mark")) {
                JSONArray array = o.getJSONArray("mark");

                String timeLineStr_type1 = array.getString(0);
                String[] timeLineBun_type1 = timeLineStr_type1.split(",");

                String timeLineStr_type3 = array.getString(2);
                String[] timeLineBun_type3 = timeLineStr_type3.split(",");
                int index_tmp = 0;//用于计算前面有几个2换行
                for (int i = 0; i < list.size(); i++) {
                    LyricObject lyric = list.get(i);
                    if (!lyric.mIsPart) {
                        boolean isTypedFind = false;
                        for (int j = 0; j < timeLineBun_type1.length; j++) {
                            // Splitting an empty string yields one empty element, so empty
                            // elements are skipped rather than parsed.
                            if (!TextUtils.isEmpty(timeLineBun_type1[j])) {
                                // The index counts only non-part entries: with [A, A-part, B], B
                                // is matched against index 1.
                                int index = i - index_tmp;
                                if (Integer.valueOf(timeLineBun_type1[j]) == index) {
                                    if (oldType == 1) {
                                        lyric.mType = 2;
                                    } else {
                                        lyric.mType = 1;
                                    }
                                    // Only the entry directly after the match inherits its mType,
                                    // and only when it is a part; a second consecutive part keeps
                                    // its own value.
                                    if(i + 1 <= list.size()-1){
                                        LyricObject lyricTmp = list.get(i + 1);
                                        if(lyricTmp.mIsPart){
                                            lyricTmp.mType = lyric.mType;
                                        }
                                    }
                                    isTypedFind = true;
                                    break;
                                }
                            }
                        }
                        if (!isTypedFind) {
                            for (int j = 0; j < timeLineBun_type3.length; j++) {
                                if (!TextUtils.isEmpty(timeLineBun_type3[j])) {
                                    int index = i - index_tmp;
                                    if (Integer.valueOf(timeLineBun_type3[j]) == index) {
                                        lyric.mType = 3;
                                        if(i + 1 <= list.size()-1){
                                            LyricObject lyricTmp = list.get(i + 1);
                                            if(lyricTmp.mIsPart){
                                                lyricTmp.mType = lyric.mType;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        index_tmp++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a JSON object holding the Base64 lyric text and a "mark" array of three
     * comma-separated index lists: type 1 entries go to the first, type 3 to the third, and every
     * other type to the second. For [A type 1, A-part, B type 3, C type 2] the lists are "0", "2"
     * and "1", since part entries are neither listed nor counted.
     */
    public static void saveLyricMarks(int idx, List<LyricObject> list, boolean isUtf8, boolean isOn) {
        StringBuilder timeLineStr_type1 = new StringBuilder();
        StringBuilder timeLineStr_type2 = new StringBuilder();
        StringBuilder timeLineStr_type3 = new StringBuilder();

        int index_tmp = 0;//用于计算前面有几个2换行
        for (int i = 0; i < list.size(); i++) {
            LyricObject lyric = list.get(i);
            if(lyric.mIsPart){
                index_tmp++;
            }else{
                int type = lyric.mType;
                switch (type){
                    case 1:
                        timeLineStr_type1.append(",").append(i-index_tmp);
                        break;
                    case 3:
                        timeLineStr_type3.append(",").append(i-index_tmp);
                        break;
                    default:
                        timeLineStr_type2.append(",").append(i-index_tmp);
                        break;
                }
            }
        }
        // Drops the leading comma that each append adds; a list with no entries stays an empty
        // string.
        if (timeLineStr_type1.length() > 0) {
            timeLineStr_type1.deleteCharAt(0);
        }
        if (timeLineStr_type2.length() > 0) {
            timeLineStr_type2.deleteCharAt(0);
        }
        if (timeLineStr_type3.length() > 0) {
            timeLineStr_type3.deleteCharAt(0);
        }
        File file = new File(UrlConfig.accompanyDir + idx);
        String str = FileUtil.readFile(file, isUtf8);
        // When isOn, the file is a JSON object whose "lyric" field holds Base64 text, decoded here
        // with the platform default charset; if that JSON fails to parse, the raw file text is
        // used as is.
        if (isOn) {
            try {
                JSONObject object = new JSONObject(str);
                str = object.getString("lyric");
                str = new String(Base64.decode(str, Base64.DEFAULT));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(0, timeLineStr_type1.toString());
            array.put(1, timeLineStr_type2.toString());
            array.put(2, timeLineStr_type3.toString());
            // Re-encoded as UTF-8 Base64 without line breaks, so the saved file keeps the lyric
            // text alongside its marks.
            object.put("lyric", Base64.encodeToString(str.getBytes("utf-8"), Base64.NO_WRAP));
            object.put("mark", array);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved under lyricMarkPath() as "lyric_mark_" followed by the index.
        FileUtil.saveStringToFile(new File(FileUtil.lyricMarkPath(), "lyric_mark_" + idx), object.toString(), false);
    }
}
