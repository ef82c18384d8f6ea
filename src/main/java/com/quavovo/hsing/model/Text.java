/*
 * Value object for one text element's styling, position, shadow and content, built in a single
 * call to a 25-argument constructor whose parameters follow the field order. Six fields (ttfLocal,
 * textSize, textColor, selectedTextSize, selectedTextColor, content) have setters and can change
 * later; the rest are final. Every numeric and flag field except type uses a boxed type, so it can
 * be null when no value was given.
 */
package com.quavovo.hsing.model;

import java.util.List;

public final class Text {

  /**
   * Unlike every other numeric field it is a primitive int and cannot be null.
   */
  private final int type;

  private String ttfLocal;

  private Float textSize;

  private String textColor;

  private final Float maxWidth;

  private final String bgColor;

  private final String bgRect;

  /**
   * Holds the list reference passed to the constructor without copying, so changes made through
   * that list or through getFrame show up here.
   */
  private final List<Frame> frame;

  private final String frameRect;

  private final Float x;

  private final Float y;

  private final String style;

  private final String alignType;

  private final Integer duration;

  private Float selectedTextSize;

  private String selectedTextColor;

  private final Boolean shadow;

  private final Float shadowX;

  private final Float shadowY;

  private final String shadowColor;

  private final Float shadowRadius;

  private String content;

  private final String orientation;

  private final String prefix;

  private final String suffix;

  /**
   * Arguments are stored exactly as given with no checks, so nulls and any numeric values pass
   * straight through to the getters.
   */
  public Text(int type, String ttfLocal, Float textSize, String textColor, Float maxWidth,
      String bgColor, String bgRect, List<Frame> frame, String frameRect,
      Float x, Float y, String style, String alignType, Integer duration, Float selectedTextSize, String selectedTextColor, Boolean shadow, Float shadowX,
      Float shadowY, String shadowColor, Float shadowRadius, String content, String orientation, String prefix, String suffix) {

    this.type = type;
    this.ttfLocal = ttfLocal;
    this.textSize = textSize;
    this.textColor = textColor;
    this.maxWidth = maxWidth;
    this.bgColor = bgColor;
    this.bgRect = bgRect;
    this.frame = frame;
    this.frameRect = frameRect;
    this.x = x;
    this.y = y;
    this.style = style;
    this.alignType = alignType;
    this.duration = duration;
    this.selectedTextSize = selectedTextSize;
    this.selectedTextColor = selectedTextColor;
    this.shadow = shadow;
    this.shadowX = shadowX;
    this.shadowY = shadowY;
    this.shadowColor = shadowColor;
    this.shadowRadius = shadowRadius;
    this.content = content;
    this.orientation = orientation;
    this.prefix = prefix;
    this.suffix = suffix;
  }

  public final String getAlignType() {
    return this.alignType;
  }

  public final String getBgColor () {
    return this.bgColor;
  }

  public final String getBgRect () {
    return this.bgRect;
  }

  public final String getContent() {
    return this.content;
  }

  /**
   * Returns the boxed value; assigning a null result to an int throws NullPointerException on
   * unboxing.
   */
  public final Integer getDuration () {
    return this.duration;
  }

  public final List<Frame> getFrame () {
    return this.frame;
  }

  public final String getFrameRect () {
    return this.frameRect;
  }

  public final Float getMaxWidth() {
    return this.maxWidth;
  }

  public final String getOrientation () {
    return this.orientation;
  }

  public final String getPrefix () {
    return this.prefix;
  }

  public final String getSelectedTextColor() {
    return this.selectedTextColor;
  }

  public final Float getSelectedTextSize () {
    return this.selectedTextSize;
  }

  /**
   * A null result means no value was given; unboxing it in a boolean condition throws
   * NullPointerException.
   */
  public final Boolean getShadow() {
    return this.shadow;
  }

  public final String getShadowColor() {
    return this.shadowColor;
  }

  public final Float getShadowRadius() {
    return this.shadowRadius;
  }

  public final Float getShadowX() {
    return this.shadowX;
  }

  public final Float getShadowY() {
    return this.shadowY;
  }

  public final String getStyle () {
    return this.style;
  }

  public final String getSuffix () {
    return this.suffix;
  }

  public final String getTextColor() {
    return this.textColor;
  }

  /**
   * Can return null; unboxing it into a float throws NullPointerException, so check before
   * arithmetic.
   */
  public final Float getTextSize() {
    return this.textSize;
  }

  public final String getTtfLocal () {
    return this.ttfLocal;
  }

  public final int getType () {
    return this.type;
  }

  public final Float getX () {
    return this.x;
  }

  public final Float getY () {
    return this.y;
  }

  /**
   * Replaces only content; prefix and suffix are separate final fields and stay unchanged.
   */
  public final void setContent(String content) {
    this.content = content;
  }

  public final void setSelectedTextColor(String selectedTextColor) {
    this.selectedTextColor = selectedTextColor;
  }

  public final void setSelectedTextSize(Float selectedTextSize) {
    this.selectedTextSize = selectedTextSize;
  }

  public final void setTextColor(String textColor) {
    this.textColor = textColor;
  }

  /**
   * Changes only the normal size; selectedTextSize is a separate field with its own setter.
   */
  public final void setTextSize(Float textSize) {
    this.textSize = textSize;
  }

  public final void setTtfLocal(String ttfLocal) {
    this.ttfLocal = ttfLocal;
  }
}
