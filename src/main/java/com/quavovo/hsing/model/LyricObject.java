/*
 * Holds one lyric line or fragment: full text, a timed word list, begin and end times, song,
 * singer, and flags for part selection and singing turn. changeWordList rewrites the word list in
 * place, and getTimeLine sums per-word durations with a parsed fallback.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricObject implements Serializable {
	private static final long serialVersionUID = -8637287083329214184L;

	public static final int TYPE_MINE = 1;  //我唱的部分
	public static final int TYPE_YOURS = 2; //听别人唱的部分
	public static final int TYPE_OURS = 3; //对唱
	/**
	 * 全部歌词
	 */
	public String lrc;
	/**
	 * 分割歌词
	 */
	public ArrayList<LyricWord> wordList;
	/**
	 * 分割歌词的开始时间
	 */
	public long begintime;
	/**
	 * 分割歌词的结束时间
	 */
	public long endtime;
	/**
	 * 歌词长度
	 */
	public float lrcLength;
	/**
	 * 总时间长度
	 */
	public long timeline;
	/**
	 * 歌名
	 */
	public String Song;
	/**
	 * 演唱者
	 */
	public String Singer;
	/**
	 * 记录选择的时间
	 */
	public long tempBeginTime;

	public long timeLineFromParse;

	/*
	* 表示是不是歌词截取片段
	* */
	public boolean mIsPart = false;
	public boolean mIsAllLine = false;
	public  int mType;
	/**
	 * title歌名是否选中
	 */
	public boolean mIsSelected;
	public ArrayList<LyricWord> changeWordList() {
		ArrayList<LyricWord> wordLists = new ArrayList<LyricWord>();
		if (this.wordList != null && this.wordList.size() > 0) {
			int N = wordList.size();
			// Each word ends where the next starts. For starts 0, 300 and 700 with last lineTime
			// 200, ends are 300, 700 and 900. The new words keep no startTime.
			for (int i = 0; i < N - 1; i++) {
				long t = this.wordList.get(i + 1).startTime;
				wordLists.add(new LyricWord(this.wordList.get(i).word, t,
						this.wordList.get(i).lineTime));
			}
			wordLists.add(new LyricWord(this.wordList.get(N - 1).word,
					this.wordList.get(N - 1).startTime + this.wordList.get(N - 1).lineTime,
					this.wordList.get(N - 1).lineTime));
		}
		// A null or empty list is replaced by a new empty list, so wordList is non-null after this
		// call.
		this.wordList = wordLists;
		return wordLists;
	}

	public long getTimeLine(){
		long time=0;
		if(wordList!=null && wordList.size()>0){
			int len = wordList.size();
			for(int i=0; i < len;i++){
				time+=wordList.get(i).lineTime;
			}
		}
		// A zero sum covers both a missing list and all-zero durations; either way
		// timeLineFromParse is returned.
		if(time==0){
			time = timeLineFromParse ;
		}
		return time;
	}
}
