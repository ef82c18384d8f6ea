/*
 * An edit text that, when the XML sets android:maxLength, replaces its input filters with one that
 * caps length in width units and rejects punctuation, emoji-range and certain other characters.
 * Characters above 0x80 count as two units and the rest as one, so the cap is not a character
 * count.
 */
package com.quavovo.hsing.views

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.quavovo.hsing.utils.StringFormatter
import com.quavovo.hsing.utils.UrlConfig
import java.util.regex.Pattern

class MaxLengthEditText : AppCompatEditText {

	private var overLimitMessage: String = ""

	constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = android.R.attr.editTextStyle
	) : super(context, attrs, defStyleAttr) {
		applyMaxLength(attrs, context)
	}

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

	private fun applyMaxLength(attrs: AttributeSet?, context: Context) {
		val maxLength = attrs?.getAttributeIntValue(
			"http://schemas.android.com/apk/res/android",
			"maxLength",
			-1
		) ?: -1
		// A maxLength of 0 also installs the filter; the new array drops any filters set before.
		if (maxLength > -1) {
			filters = arrayOf<InputFilter>(LengthFilter(maxLength, context))
		}
	}

	inner class LengthFilter(private val maxLength: Int, private val context: Context) :
		InputFilter {
		/**
		 * Matches emoji and symbol blocks, keycap-style combining sequences
		 * and Latin-1 supplement characters.
		 */
		private val emojiPattern = Pattern.compile(
			"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u32ff]|[0-\u007f][\u20d0-\u20ff]|[\u0080-\u00ff]")

		override fun filter(
			source: CharSequence?,
			start: Int,
			end: Int,
			dest: Spanned?,
			dstart: Int,
			dend: Int
		): CharSequence? {
			// Returning null keeps the input as typed, "" drops it, and any other value replaces
			// it.
			if (source == null || source.isEmpty()) {
				return null
			}

			var inputSource = source
			// When a replacement starts at 0 and reaches past dend, only the tail beyond dend is
			// checked: replacing "ab" (dstart 0, dend 2) with "abc" checks only "c".
			val isAppend = end > dend && dstart == 0
			if (isAppend) {
				inputSource = inputSource.subSequence(dend, end)
			}
			val emojiMatcher = emojiPattern.matcher(inputSource)
			if (Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")
					.matcher(inputSource.toString()).find()
			) {
				return ""
			}

			if (inputSource.toString().contentEquals("\n")) {
				return ""
			}

			if (!UrlConfig.isNotHsing() && inputSource.toString() == " ") return ""

			if (emojiMatcher.find()) {
				return ""
			}

			var oLen = 0
			for (i in 0 until (dest?.length ?: 0)) {
				oLen += if (dest!![i] > 0x80.toChar()) 2 else 1
			}
			var sLen = 0
			for (c in inputSource) {
				sLen += if (c > 0x80.toChar()) 2 else 1
			}
			// The whole of dest is counted, including any range being replaced. With maxLength 10
			// and dest "你好" (4 units), dif is 6: input "abc" (3 units) passes unchanged, while
			// "一二三四" (8 units) is cut to its first three characters.
			val dif = maxLength - oLen
			if (dif <= 0) {
				// The toast appears only when a message is set, with maxLength formatted into it.
				if (!TextUtils.isEmpty(overLimitMessage)) {
					ToastUtil.showPlainText(
						context,
						StringFormatter.format2(overLimitMessage, maxLength)
					)
				}
				return if (isAppend) dest else ""
			}
			if (dif >= sLen) {
				return null
			} else {
				var sub = start
				var units = 0
				while (sub < inputSource.length) {
					val w = if (inputSource[sub] > 0x80.toChar()) 2 else 1
					if (units + w > dif) break
					units += w
					sub++
				}
				if (sub == start) {
					return if (isAppend) dest else ""
				}
				val cut = inputSource.subSequence(start, sub)
				return if (isAppend) TextUtils.concat(dest?.subSequence(0, dend) ?: "", cut) else cut
			}
		}
	}
}
