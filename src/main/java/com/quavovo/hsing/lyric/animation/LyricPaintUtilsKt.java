/*
 * Static helpers that turn template and lyric style data into drawing objects and positions for
 * lyric rendering. createTextPaint and getLyricTypeface map a style record's size, color, font
 * file, weight, alignment and shadow onto Android paint and typeface settings. Where a field is
 * missing or cannot be parsed, they fall back to a fixed default. Other helpers scale a
 * design-width text size, center text on a y coordinate, parse comma-separated rectangles, and
 * pick which lyric in a time-ordered list covers a playback time. The methods keep no state, so
 * they can be called in any order.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MvTemplate;
import com.quavovo.hsing.model.Text;
import com.quavovo.hsing.utils.UrlConfig;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** @noinspection all*/
public final class LyricPaintUtilsKt {

  /**
   * Builds a new anti-aliased paint on each call and applies each field of text independently, so
   * one malformed field does not stop the others from being applied.
   */
  public static final Paint createTextPaint(Text text, String globalTtfPath) {
    TextPaint paint = new TextPaint();
    paint.setAntiAlias(true);

    // 设置字号
    Float textSize = text.getTextSize();
    // A null size falls back to 15 dp converted to pixels.
    paint.setTextSize(textSize != null ? textSize.floatValue() : CommonExtKt.dpToPxFloat(15));

    // 设置颜色
    if (TextUtils.isEmpty(text.getTextColor())) {
      paint.setColor(Color.WHITE);
    } else {
      try {
        // An unparsable color string is only logged, so the paint keeps its default color, black.
        paint.setColor(Color.parseColor(text.getTextColor()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 设置字体
    Typeface typeface = null;
    if (!TextUtils.isEmpty(text.getTtfLocal())) {
      try {
        // If the font file fails to load, typeface stays null and the Typeface.create calls below
        // fall back to the default family with the requested style.
        typeface = Typeface.createFromFile(text.getTtfLocal());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 设置字体类型
    if (TextUtils.isEmpty(text.getStyle())) {
      paint.setTypeface(typeface);
    } else if ("medium".equals(text.getStyle())) {
      // The font is never asked for a medium weight; medium is approximated by normal style plus
      // synthetic bold, and medium_italic does the same with italic.
      paint.setFakeBoldText(true);
      paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
    } else if ("regular".equals(text.getStyle())) {
      paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
    } else if ("bold".equals(text.getStyle())) {
      paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
    } else if ("bold_italic".equals(text.getStyle())) {
      paint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
    } else if ("medium_italic".equals(text.getStyle())) {
      paint.setFakeBoldText(true);
      paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
    } else if ("italic".equals(text.getStyle())) {
      paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
    } else {
      // Unrecognized style names use the loaded font unchanged.
      paint.setTypeface(typeface);
    }


    // 设置文字对齐方式
    Paint.Align alignment = Paint.Align.CENTER;
    String alignType = text.getAlignType();
    if (alignType != null) {
      switch (alignType) {
        case "left":
          // Left and right are mirrored for right-to-left languages; a null or unrecognized
          // alignType keeps CENTER.
          alignment = UrlConfig.isRtlLanguage() ? Paint.Align.RIGHT : Paint.Align.LEFT;
          break;
        case "center":
          alignment = Paint.Align.CENTER;
          break;
        case "right":
          alignment = UrlConfig.isRtlLanguage() ? Paint.Align.LEFT : Paint.Align.RIGHT;
          break;
        default:
          alignment = Paint.Align.CENTER;
          break;
      }
    }
    paint.setTextAlign(alignment);

    // 设置文字阴影
    if (Boolean.TRUE.equals(text.getShadow())) {
      int shadowColor;
      try {
        // A null or invalid shadow color throws here and is replaced by the color_eeeeee resource
        // color.
        shadowColor = Color.parseColor(text.getShadowColor());
      } catch (Exception e) {
        e.printStackTrace();
        shadowColor = CommonExtKt.getColor(R.color.color_eeeeee);
      }

      // Null radius and offsets default to 0; a radius of 0 makes Android remove the shadow layer,
      // so a visible shadow needs an explicit radius.
      float r = 0;
      if (text.getShadowRadius() != null) {
        r = text.getShadowRadius();
      }

      float dx = 0;
      if (text.getShadowX() != null) {
        dx = text.getShadowX();
      }

      float dy = 0;
      if (text.getShadowY() != null) {
        dy = text.getShadowY();
      }

      paint.setShadowLayer(r, dx, dy, shadowColor);
    }

    return paint;
  }

  /**
   * The baseline argument is treated as the desired vertical center, and the result is the
   * baseline that centers the glyph box from ascent to descent on it. With ascent -40 and descent
   * 10, a center of 100 gives 100 + 25 - 10 = 115.
   */
  public static final float centerTextVertically(float baseline, Paint paint) {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    return baseline + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
  }

  public static final float scaleLyricTextSize(MvTemplate mvTemplate, int mvWidth) {
    // Sizes are authored for a 750-unit-wide design and scaled to the MV width; a missing size
    // uses 32, so a 1080-wide MV gets 32 * 1.44 = 46.08.
    float textSize = (mvTemplate.getLyric() != null && mvTemplate.getLyric().getTextSize() != null) ? mvTemplate.getLyric().getTextSize() : 32F;
    return textSize * (mvWidth / 750F);
  }

  public static final RectF parseRectF(String s) {
    RectF rect = new RectF();
    rect.set(0f, 0f, 1f, 1f);
    if (!TextUtils.isEmpty(s)) {
      try {
        // All four numbers are parsed before rect.set runs, so fewer than four parts or a bad
        // number leaves the (0, 0, 1, 1) default intact; parts after the fourth are ignored.
        List<String> list = StringsKt.split(s, new String[]{","}, false, 0);
        rect.set(Float.parseFloat(list.get(0)),
                 Float.parseFloat(list.get(1)),
                 Float.parseFloat(list.get(2)),
                 Float.parseFloat(list.get(3)));

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return rect;
  }

  public static final LyricObject getLyricOrNull(List<? extends LyricObject> lyrics, int index) {

    final int size = lyrics.size();

    // A negative index, or one at or past the end, yields null instead of throwing.
    if (index >= 0 && size > index) {
      return lyrics.get(index);
    }

    return null;
  }

  /**
   * Starting from the lyric currently shown, scans toward startTime and returns the first lyric
   * whose interval [begintime, begintime + timeLine) contains it, paired with its index. When no
   * lyric contains startTime, such as in a gap between lines, the current pair is returned, so the
   * last lyric stays on screen.
   */
  public static final Pair<Integer, LyricObject> findActiveLyric(
          Pair<Integer, ? extends LyricObject> currentlyDisplay,
          List<? extends LyricObject> lyricList,
          long startTime
  ) {

    LyricObject first = null;

    if (!lyricList.isEmpty()) {
      first = CollectionsKt.first(lyricList);
    }

    // With no current lyric, or before the first lyric starts, the first lyric is shown at index
    // 0; an empty list then yields null.
    if (currentlyDisplay == null || (first != null && startTime < first.begintime)) {
      if (first != null) {
        return TuplesKt.to(0, first);
      } else {
        return null;
      }
    }

    int curIndex = currentlyDisplay.getFirst();
    IntProgression progressionRange;
    // A current lyric that starts after startTime means playback moved backwards, so the scan runs
    // down to 0; otherwise it runs forward to the last index. For current index 3 beginning at
    // 5000 and startTime 2000, indices 3, 2, 1, 0 are checked.
    if (currentlyDisplay.getSecond().begintime > startTime) {
      progressionRange = RangesKt.downTo(curIndex, 0);
    } else {
      progressionRange = RangesKt.until(curIndex, lyricList.size());
    }

    int index = progressionRange.getFirst();
    int last = progressionRange.getLast();
    int step = progressionRange.getStep();
    // An empty range leaves nothing to scan, so the current pair is kept.
    if (step >= 0) {
      if (index > last) {
        return (Pair<Integer, LyricObject>) currentlyDisplay;
      }
    } else if (index < last) {
      return (Pair<Integer, LyricObject>) currentlyDisplay;
    }

    while (true) {
      LyricObject lyric = lyricList.get(index);
      long startMillis = lyric.begintime;
      long endMillis = lyric.begintime + lyric.getTimeLine();

      if (startMillis <= startTime && endMillis > startTime) {
        return TuplesKt.to(index, lyric);
      }

      // Reaching the end of the range without a match keeps the current pair.
      if (index == last) {
        return (Pair<Integer, LyricObject>) currentlyDisplay;
      }

      index += step;
    }
  }

  /**
   * Returns null when the template has no font path or no lyric settings; the font actually loaded
   * is the lyric's local file, not the template's path.
   */
  public static final Typeface getLyricTypeface(MvTemplate mvTemplate) {
    if (TextUtils.isEmpty(mvTemplate.getTtf())) {
      return null;
    }
    if (mvTemplate.getLyric() == null) {
      return null;
    }

    // 加载歌词字体文件
    Typeface typeface = null;
    if (!TextUtils.isEmpty(mvTemplate.getLyric().getTtfLocal())) {
      try {
        typeface = Typeface.createFromFile(mvTemplate.getLyric().getTtfLocal());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 按歌词样式设置字体类型
    if (!TextUtils.isEmpty(mvTemplate.getLyric().getStyle())) {
      String style = mvTemplate.getLyric().getStyle();
      // Unlike createTextPaint, the medium styles get no synthetic bold here, so medium renders
      // like regular and medium_italic like italic. Unrecognized styles keep the loaded font,
      // which may be null.
      if ("italic".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.ITALIC);
      } else if ("medium".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.NORMAL);
      } else if ("bold".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.BOLD);
      } else if ("regular".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.NORMAL);
      } else if ("medium_italic".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.ITALIC);
      } else if ("bold_italic".equals(style)) {
        typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
      }
    }

    return typeface;
  }

}
