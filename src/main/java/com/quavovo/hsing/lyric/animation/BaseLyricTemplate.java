/*
 * Holds the settings shared by lyric animation templates and paints each template's background
 * box. The constructor reads a JSON config string once. It turns it into the text paint, sizes,
 * colors, duration, background rectangle and x/y position, falling back to the overridable
 * getDefault* values. A subclass calls draw first on every frame: after a canvas resize it
 * rescales the text sizes and rebuilds the background bounds and gradient, then fills the box.
 * Subclasses then read the shared paint, sizes and position, and store the active line through
 * setCurrentLine.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Text;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.List;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLyricTemplate {

    private final JSONObject config;

    private final Paint textPaint;

  /**
   * -1 is opaque white as an ARGB int, used when the config has no usable textColor.
   */
  private int textColor = -1;

    private final float defaultTextSize = CommonExtKt.dpToPxFloat(15);

    private final float defaultSelectedTextSize = CommonExtKt.dpToPxFloat(19);

    private int normalTextColor = CommonExtKt.getColorRes(R.color.pure_white_50);

    /**
     * Starts as the config or default value; draw overwrites it with that value scaled to the
     * canvas width, while the unscaled value stays in text.
     */
    private float textSize;

    private float selectedTextSize;

    private int duration;

   private final int defaultDuration = 300;

    private final Text text;

    private Pair<Integer, ? extends LyricObject> currentLine;

    private RectF bgRect;

    private float x;

    private float y;

    private int startColor;

    private int endColor;

    private RectF bounds;

    private Paint bgPaint;

    /**
     * Width and height from the last draw; a mismatch triggers rescaling and a gradient rebuild.
     */
    private int[] size;

   private int defaultBgColor;

    private float defaultY;

    private float defaultX;

    private LinearGradient gradient;

    public int getDefaultBgColor() {
        return defaultBgColor;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    public float getDefaultTextSize() {
        return defaultTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getDefaultSelectedTextSize() {
        return defaultSelectedTextSize;
    }

    public float getDefaultX() {
        return defaultX;
    }


    public float getDefaultY() {
        return defaultY;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final Pair<Integer, LyricObject> getCurrentLine() {
        return (Pair<Integer, LyricObject>) currentLine;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final Paint getTextPaint() {
        return this.textPaint;
    }

    public final Text getText() {
        return this.text;
    }

    public final float getSelectedTextSize() {
        return this.selectedTextSize;
    }

    public final float getX() {
        return this.x;
    }

    /**
     * When the canvas is taller than 16:9, the fraction is taken of a virtual width of height ×
     * 0.5625 centred on the real width; otherwise it is fraction × width. At width 900, height
     * 2000 and fraction 0.5, the virtual width is 1125, so 562.5 − (1125 − 900) / 2 = 450.
     */
    public final  float scaleHeightFraction(Canvas canvas,float fraction) {
        float defaultHeight = canvas.getHeight() * 0.5625f * fraction;
        float defaultWidth = fraction * canvas.getWidth();
        if ((float) canvas.getHeight() / canvas.getWidth() > 16f / 9f) {
            return defaultHeight - (canvas.getHeight() * 0.5625f - canvas.getWidth()) / 2;
        } else {
            return defaultWidth;
        }
    }

    public final float getY() {
        return this.y;
    }

    /**
     * Unless the canvas is taller than 16:9, the fraction is taken of a virtual height of width ×
     * 16/9 centred on the real height; otherwise it is fraction × height. At 1080 × 1920 the ratio
     * is exactly 16:9, not above it, so the result is 1920 × 0.5 − 0 = 960.
     */
    public float scaleWidthFraction(Canvas canvas, float fraction) {
        float defaultWidth = canvas.getWidth() * (16f / 9f) * fraction;
        float defaultHeight = fraction * canvas.getHeight();
        if (!((float) canvas.getHeight() / canvas.getWidth() > 16f / 9f)) {
            return defaultWidth - (canvas.getWidth() * (16f / 9f) - canvas.getHeight()) / 2;
        } else {
            return defaultHeight;
        }
    }

    public void draw(Canvas canvas, long time) {
        if (size[0] != canvas.getWidth() || size[1] != canvas.getHeight()) {
            gradient = null;
            size[0] = canvas.getWidth();
            size[1] = canvas.getHeight();
            // Sizes are scaled against a 750-pixel-wide design, so a 1500-pixel canvas gives scale
            // 2 and a configured 34 becomes 68. Scaling starts from the unscaled sizes kept in
            // text, so repeated resizes don't compound.
            final float scale = (canvas.getWidth() / 750f);
            textPaint.setTextSize((text.getTextSize() != null ? text.getTextSize().floatValue() : CommonExtKt.dpToPxFloat(15)) * scale);
            textSize = (text.getTextSize() != null ? text.getTextSize().floatValue() : CommonExtKt.dpToPxFloat(15)) * scale;
            selectedTextSize = (text.getSelectedTextSize() != null ? text.getSelectedTextSize().floatValue() : CommonExtKt.dpToPxFloat(15)) * scale;
            onSizeChanged(canvas, scale);
        }

        if (gradient == null) {
            float scale = canvas.getWidth();
            float sizeH = canvas.getHeight();
            float left = bgRect.left * scale;
            float right = bgRect.right * scale;
            float top = bgRect.top * sizeH;
            float bottom = bgRect.bottom * sizeH;
            bounds.set(left, top, right, bottom);
            // The gradient runs top to bottom of the box; with equal colors it is not installed
            // and the solid color set in the constructor fills the box.
            gradient = new LinearGradient(left, top, left, bottom, startColor, endColor, Shader.TileMode.CLAMP);
            if (startColor != endColor) {
                bgPaint.setShader(gradient);
            }
        }
        canvas.drawRect(bounds, bgPaint);
    }

    public void onSizeChanged(Canvas canvas, float scale) {
    }

    public final void setCurrentLine(Pair<Integer, ? extends LyricObject> currentLine) {
        this.currentLine = currentLine;
    }

    public final void setY(float y) {
        this.y = y;
    }

    /**
     * The getDefault* calls here dispatch to subclass overrides before the subclass constructor
     * has run, so overrides must not read subclass fields.
     */
    public BaseLyricTemplate(String json) {
        bounds = new RectF();
        bgPaint = new Paint();
        // A malformed config is passed on to the caller without being declared.
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        size = new int[2];
        // Text is read from the same JSON; its sizes are then replaced by the resolved values so
        // that draw can rescale from them.
        text = new Gson().fromJson(json, Text.class);
        textPaint = LyricPaintUtilsKt.createTextPaint(text, config.optString("templateName"));
        duration = config.optInt("duration", getDefaultDuration());
        textSize = (float)config.optDouble("textSize", getDefaultTextSize());
        selectedTextSize = (float)config.optDouble("selectedTextSize", getDefaultSelectedTextSize());
        normalTextColor = CommonExtKt.parseColorOr(getNormalTextColor(), config.optString("normalTextColor"));
        textColor = CommonExtKt.parseColorOr(getTextColor(), config.optString("textColor"));
        text.setTextSize(textSize);
        text.setSelectedTextSize(selectedTextSize);
        String bgColor = config.optString("bgColor");
        if (bgColor == null || bgColor.length() == 0) {
            startColor = getDefaultBgColor();
            endColor = getDefaultBgColor();
        } else {
            try {
                // bgColor holds one color or two comma-separated colors for the gradient top and
                // bottom; further entries are ignored. A parse failure is logged and leaves the
                // colors as assigned before the failure.
                List<String> colors = StringsKt.split(bgColor, new String[]{","}, false, 0);
                if (colors.isEmpty()) {
                    startColor = Color.parseColor(bgColor);
                    endColor = Color.parseColor(bgColor);
                } else if (colors.size() == 1) {
                    startColor = Color.parseColor(colors.get(0));
                    endColor = Color.parseColor(colors.get(0));
                } else {
                    startColor = Color.parseColor(colors.get(0));
                    endColor = Color.parseColor(colors.get(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bgRect = LyricPaintUtilsKt.parseRectF(config.optString("bgRect"));
        // In right-to-left languages x is mirrored, so 0.05 becomes 0.95.
        x = UrlConfig.isRtlLanguage() ? (1f - ((float) config.optDouble("x", getDefaultX()))) : (float)config.optDouble("x", getDefaultX());
        y = (float)config.optDouble("y", getDefaultY());
        if (startColor == endColor) {
            bgPaint.setColor(startColor);
        }

    }

    /**
     * Casting to the erased type parameter lets a checked exception escape without a throws
     * clause; the return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
