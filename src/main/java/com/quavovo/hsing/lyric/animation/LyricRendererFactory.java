/*
 * Chooses and builds the lyric renderer for an MV template. create serializes the template's lyric
 * settings with Gson and reparses them as a JSONObject. It then adds the template name under
 * "templateName" and passes that JSON string, with the lyric lines, to the renderer matching the
 * lyric type code. Unknown codes, and a missing type, fall back to GradientLyricRenderer.
 */
package com.quavovo.hsing.lyric.animation;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MvTemplate;
import com.quavovo.hsing.model.Text;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

public final class LyricRendererFactory {
   /**
    * Shared instance; the constructor is private and the class holds no fields besides this one.
    */
   public static final LyricRendererFactory instance = new LyricRendererFactory();

   /**
    * Maps type 3 to TripleLineRenderer, 4 to GradientLyricRenderer, 8 to WipeLyricRenderer, 9 to
    * DualLineRenderer, 10 to CenteredLyricRenderer, 11 to FadeLyricRenderer, 13 to
    * HighlightLyricRenderer, 15 to OffsetLyricRenderer and 16 to ShrinkLyricRenderer. A new Gson
    * is made on every call, and JSONException can arise while building or extending the
    * JSONObject.
    */
   public final BaseLyricTemplate create(MvTemplate template, List<? extends LyricObject> lyric) throws JSONException {
      Intrinsics.checkNotNullParameter(template, "template");
      Intrinsics.checkNotNullParameter(lyric, "lyric");
      String json = new Gson().toJson(template.getLyric());
      JSONObject jsonObject = new JSONObject(json);
      jsonObject.put("templateName", template.getName());
      Text lyricText = template.getLyric();
      Integer type = lyricText != null ? lyricText.getType() : null;
      BaseLyricTemplate renderer;
      // type is a boxed Integer, so the null check must come first; the == 3 comparison unboxes
      // it.
      if (type != null && type == 3) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new TripleLineRenderer(lyric, json);
      } else if (type != null && type == 4) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new GradientLyricRenderer(lyric, json);
      } else if (type != null && type == 8) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new WipeLyricRenderer(lyric, json);
      } else if (type != null && type == 9) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new DualLineRenderer(lyric, json);
      } else if (type != null && type == 10) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new CenteredLyricRenderer(lyric, json);
      } else if (type != null && type == 11) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new FadeLyricRenderer(lyric, json);
      } else if (type != null && type == 13) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new HighlightLyricRenderer(lyric, json);
      } else if (type != null && type == 15) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new OffsetLyricRenderer(lyric, json);
      } else if (type != null && type == 16) {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new ShrinkLyricRenderer(lyric, json);
      } else {
         json = jsonObject.toString();
         Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
         renderer = new GradientLyricRenderer(lyric, json);
      }

      return renderer;
   }

   private LyricRendererFactory() {
   }
}
