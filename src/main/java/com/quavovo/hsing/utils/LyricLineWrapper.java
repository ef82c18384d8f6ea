/*
 * Reads a lyric file and rewraps every line whose visible text is at least as wide as the screen.
 * loadWrappedLyrics sets the shared Paint, reads the lines through readLyricLines, then runs up to
 * three passes of rewrapLongLines. Each pass strips the timing tags to measure the text, prefixes
 * over-wide lines with "==" and calls splitLyricLines. splitLyricLines turns every marked line
 * into two timed lines and records the index of each second half in the caller's list. Lines are
 * expected as a "[start,duration]" header followed by three-field "<offset,duration,x>word" tags.
 */
package com.quavovo.hsing.utils;

import JNI.pack.AudioJNI;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Base64;

import com.quavovo.hsing.HSingApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌词换行：宽度超出屏幕的行拆分为两行，最多处理三轮
 */
public class LyricLineWrapper {
    /**
     * Shared by all calls; loadWrappedLyrics sets its size and typeface before any measuring, so
     * widths use the caller's font settings.
     */
    private static final Paint textPaint = new Paint();
    /**
     * Rebuilds list so each "=="-prefixed line becomes two lines and all other lines pass
     * unchanged. The contents of list and dropedLines are replaced in place. dropedLines ends up
     * holding only the second-half indexes made in this call, so indexes from earlier passes are
     * cleared.
     */
    private static ArrayList<String> splitLyricLines(ArrayList<String> list, ArrayList<Integer> dropedLines) {
        ArrayList<String> newList = new ArrayList<>();
        ArrayList<Integer> newDropedLines = new ArrayList<>();
        // A null list gives an empty result and leaves dropedLines untouched.
        if (list == null) {
            return newList;
        }

        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            if (!line.startsWith("==")) {
                newList.add(line);
                continue;
            }
            try {

                // arr1[0] is the "==" header and each later element is one word tag with its text,
                // so arr1.length - 1 counts the words.
                String[] arr1 = line.split("<");
                // 时间后只有一个词，拆分为2行
                int wordsLength = arr1.length - 1;
                if (wordsLength == 1) {
                    // The start time is the first number after "["; the word's duration is the
                    // second tag field, and each new line gets half of it.
                    String substring1 = arr1[0].split("\\[")[1];
                    int lineStartTime = Integer.valueOf(substring1.split(",")[0]);
                    String substring2 = arr1[1].split(",")[1];
                    int perDuration = Integer.valueOf(substring2) / 2;
                    String leftText = arr1[1].split(">")[1];
                    int length = leftText.length();
                    String text1part1 = leftText.substring(0, length / 2);
                    int lastIndex1 = text1part1.lastIndexOf(" ");
                    String text1part2 = leftText.substring(length / 2);
                    // 换行后两行字数接近
                    int breakIndex;
                    // Breaks at the space nearest the middle: for "ab cd" the middle is 2 and the
                    // first half "ab" has no space (lastIndex1 -1, delta1 3). The second half "
                    // cd" has a space at 0, so breakIndex is 2, secondStart 3, and the lines read
                    // "ab" and "cd".
                    int delta1 = length / 2 - lastIndex1;
                    int index2 = text1part2.indexOf(" ");
                    if (index2 >= 0 && index2 < delta1) {
                        breakIndex = length / 2 + index2;
                    } else {
                        breakIndex = lastIndex1;
                    }
                    int secondStart = breakIndex + 1;
                    // With no space at all, the text is cut at the middle and no character is
                    // skipped, so "abcd" becomes "ab" and "cd".
                    if (breakIndex < 0) {
                        breakIndex = length / 2;
                        secondStart = breakIndex;
                    }
                    StringBuilder sb1 = new StringBuilder();
                    // Both halves get a zero header duration and one tag at offset 0 lasting half
                    // the word; the second starts perDuration later, so start 1000 and duration
                    // 600 give lines at 1000 and 1300, each with a 300 tag.
                    sb1.append("[").append(lineStartTime).append(",").append(0).append("]");
                    String newLine1 = sb1.toString() + "<0," + perDuration + ",0>" + leftText.substring(0, breakIndex);
                    // 第二行从前一行结束的时间开始
                    String newLine2 = "[" + (lineStartTime + perDuration) + ",0]" + "<0," + perDuration + ",0>" + leftText.substring(secondStart);
                    newList.add(newLine1);
                    newList.add(newLine2);
                    // Only the second half's index goes into the dropped-line list.
                    int lineIndex = newList.size() - 1;
                    newDropedLines.add(lineIndex);
                } else { // 多于一个词
                    // 为了让分成的两行字数接近
                    int middleIndex = wordsLength / 2;
                    // False only when the marked line has no word tags at all, and such a line
                    // then adds nothing to newList.
                    if (middleIndex + 1 < arr1.length) {
                        String text = arr1[middleIndex+1];
                        // indexOf finds the first occurrence of that tag text; stepping back one
                        // character keeps its "<" with the moved part.
                        int indexInLine = line.indexOf(text);
                        indexInLine -= 1; // include "<"
                        String substring3 = line.substring(indexInLine);
                        ArrayList<String> wholeLine = new ArrayList<>();
                        wholeLine.add(substring3);
                        line = line.substring(0, indexInLine);
                        // Splitting the first half on "]" separates the "==[start,duration" header
                        // from its tags; the start is parsed as a float and truncated.
                        String[] arr2 = line.split("]"); // mid part
                        String text1 = arr2[1];
                        String time 	= (arr2[0].substring(arr2[0].indexOf("[") + 1)).split(",")[0];
                        int startTime = Float.valueOf(time).intValue();
                        // 取前半段
                        newList.add(line.substring(2));
                        for (int j = 0; j < wholeLine.size(); j++) {
                            String wordsRemain = wholeLine.get(j);
                            if (!wordsRemain.startsWith("<")) {
                                break;
                            }
                            // The second line starts at the first moved word's start, read as
                            // LyricUtil reads it: an offset below the line start is relative
                            // (header 1000 with offset 500 gives 1500), otherwise it is absolute.
                            int movedStart = Integer.valueOf(wordsRemain.substring(1).split(",")[0]);
                            startTime = movedStart < startTime ? startTime + movedStart : movedStart;
                            StringBuilder newLine = new StringBuilder();
                            newLine.append("[").append(startTime).append(",").append(0).append("]");
                            // make the timestamp return to 0
                            String[] arr3 = wordsRemain.split("<");
                            // Moved offsets are rebased on the first moved word, so offsets 800
                            // and 1200 become 0 and 400; duration and third field are copied as
                            // they are.
                            int startWordTime = 0;
                            for (int n = 1; n < arr3.length; n++) {
                                String[] eachWordMsg = arr3[n].split(">");

                                String[] wordTimeMsg = eachWordMsg[0].split(",");
                                int wordStart = Integer.valueOf(wordTimeMsg[0]);
                                if (n == 1) {
                                    startWordTime = wordStart;
                                }
                                int newWordStart = wordStart - startWordTime;
                                String word;
                                // A tag with no text after ">" gets a single space as its word.
                                if (eachWordMsg.length > 1) {
                                    word = eachWordMsg[1];
                                } else {
                                    word = " ";
                                }
                                newLine.append("<")
                                        .append(newWordStart)
                                        .append(",")
                                        .append(wordTimeMsg[1])
                                        .append(",")
                                        .append(wordTimeMsg[2])
                                        .append(">")
                                        .append(word);
                            }
                            // wholeLine holds one element, so each multi-word split adds exactly
                            // one second line and one index.
                            newList.add(newLine.toString());
                            int lineIndex = newList.size() - 1;
                            newDropedLines.add(lineIndex);
                            text1 = wordsRemain;
                        }
                    }
                }

            } catch (Exception e) {
                // On a parse failure, the current value of line is added without its "==" prefix.
                // The multi-word branch may already have cut that value to its first half.
                newList.add(line.substring(2));
            }
        }
        // Writing back into the caller's lists lets rewrapLongLines and loadWrappedLyrics see the
        // result without using the return value.
        list.clear();
        list.addAll(newList);

        dropedLines.clear();
        dropedLines.addAll(newDropedLines);
        return newList;

    }

    /**
     * Returns the rewrapped lines, or null when the file can't be read or parsed;
     * dropLyricIndexList is filled in place.
     */
    public static ArrayList<String> loadWrappedLyrics(float textSize, Typeface typeface, int screenWidth,
                                                      File lyricFile, boolean isDfx, ArrayList<Integer> dropLyricIndexList) {
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        ArrayList<String> list = readLyricLines(lyricFile, isDfx);
        if (list == null) {
            return null;
        }

        // Split halves can still be too wide, so passes repeat while any line was marked, at most
        // three times; lines still too wide after that are returned as they are.
        boolean rewrapped = true;
        int count = 0;
        while (rewrapped && count < 3) {
            count++;
            rewrapped = rewrapLongLines(list, dropLyricIndexList, screenWidth);
        }

        return list;
    }


    /**
     * Measures each line's text without tags, replaces lines at least screenWidth wide with a
     * "=="-prefixed copy, splits them, and reports whether any line was marked.
     */
    private static boolean rewrapLongLines(ArrayList<String> list,
                                           ArrayList<Integer> dropedLines, int screenWidth) {
        boolean rewrapped = false;
        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            StringBuilder sb = new StringBuilder();

            // Skipping past the first "<" drops the "[start,duration]" header from the measured
            // text; a line with no "<" is scanned whole.
            int indexOfLeftAngle = line.indexOf("<");
            String remainingLine;
            if (indexOfLeftAngle >= 0) {
                remainingLine = line.substring(indexOfLeftAngle + 1);
            } else {
                remainingLine = line;
            }
            // Collects each text run between a ">" and the next "<", plus the text after the last
            // ">", so "[0,9]<0,1,0>la<5,1,0>lo" measures "lalo".
            for (;;) {
                int indexOfRightAngle = remainingLine.indexOf(">");
                if (indexOfRightAngle < 0) {
                    break;
                }

                int indexOfNextLeftAngle = remainingLine.indexOf("<");
                if (indexOfNextLeftAngle < 0) {
                    remainingLine = remainingLine.substring(indexOfRightAngle + 1);
                    sb.append(remainingLine);
                    break;
                }
                // 处理>...<...>...<
                if (indexOfNextLeftAngle < indexOfRightAngle) {
                    remainingLine = remainingLine.substring(indexOfNextLeftAngle + 1);
                } else {
                    String text1 = remainingLine.substring(indexOfRightAngle + 1, indexOfNextLeftAngle);
                    sb.append(text1);
                    remainingLine = remainingLine.substring(indexOfNextLeftAngle + 1);
                }
            }
            String lyricOnly = sb.toString();
            float width = textPaint.measureText(lyricOnly);
            if (width >= screenWidth) {
                String hashNoteLine = "==" + line;
                // Adding then removing replaces the entry at i, so the list size and the loop
                // index stay unchanged.
                list.add(i, hashNoteLine);
                list.remove(i+1);
                rewrapped = true;
            }
        }
        if (rewrapped) {
            splitLyricLines(list, dropedLines);
        }
        return rewrapped;
    }

    /**
     * Returns the raw lines, or null after a missing-file, IO or JSON error; the reader, once
     * opened, is closed in the finally block.
     */
    private static ArrayList<String> readLyricLines(File lyricFile, boolean isDfx){
        BufferedReader reader = null;
        try {
            ArrayList<String> list = new ArrayList<>();
            if (!isDfx){
                // Non-Dfx lyrics come from the native beat reader for the flavors BuildFlavor
                // selects, otherwise straight from the file as UTF-8.
                if(BuildFlavor.isGosingOrIndia()){
                    String beatString = AudioJNI.readBeatString(HSingApplication.getInstance(),lyricFile.getPath());
                    reader = new BufferedReader(new StringReader(beatString));
                }else {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(lyricFile), "UTF-8"));
                }
            } else {
                // Dfx files are JSON whose "lyric" field holds Base64 text; it is decoded and then
                // read line by line.
                String responseStr = FileUtil.readFile(lyricFile,false);
                JSONObject response = new JSONObject(responseStr);
                String statusCode = response.getString("lyric");
                String lyricStr = new String(Base64.decode(statusCode, Base64.DEFAULT));
                reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(lyricStr.getBytes("utf-8"))));
            }
            String line;
            while (null != (line = reader.readLine())) {
                list.add(line);
            }
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



}
