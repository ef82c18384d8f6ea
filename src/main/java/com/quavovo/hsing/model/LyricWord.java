package com.quavovo.hsing.model;

import java.io.Serializable;

public class LyricWord implements Serializable {
	private static final long serialVersionUID = 2222786057012622462L;

	/**
	 * 开始时间
	 */
	public long startTime;
	/**
	 * 结束时间
	 */
	public long endTime;
	/**
	 * 每个词的时间
	 */
	public long lineTime;
	/**
	 * 每个词
	 */
	public String word;

	/**
	 * 歌词长度
	 */
	public float txtLength;

	/**
	 * @param word
	 *            每个字
	 * @param lineTime
	 *            时间线
	 */
	public LyricWord(String word, long lineTime) {
		// Leaves startTime and endTime at 0.
		this.lineTime = lineTime;
		this.word = word;
	}

	/**
	 * @param word
	 *            每个字
	 * @param lineTime
	 *            时间线
	 */
	public LyricWord(String word, long endTime, long lineTime) {
		// startTime stays 0 here; only endTime and lineTime are set.
		this.endTime = endTime;
		this.lineTime = lineTime;
		this.word = word;
	}
}
