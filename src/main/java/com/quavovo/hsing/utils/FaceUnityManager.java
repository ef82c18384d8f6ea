/*
 * Shared single instance that owns the Faceunity object built by init, the preview renderer, the
 * effect dialogs and the persisted beauty, filter, face-tool and hand-tool choices. The mode
 * passed to init picks the SettingsStore keys that all these choices are read from and written to,
 * so each mode keeps its own settings. init must run before methods that use faceUnity or
 * handConfig, and initRenderer must run before those that touch transformMatrix. release tears
 * everything down, so isUninitialized reports true again. Effect pushes are gated on effectEnabled
 * except in applyToolEffect, and most face-tool and hand-tool updates run under this object's
 * monitor.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.Matrix;

import androidx.fragment.app.FragmentManager;

import com.faceunity.a;
import com.faceunity.d.b;
import com.faceunity.d.d.d;
import com.quavovo.hsing.activity.KRoomWrapperActivity;
import com.quavovo.hsing.activity.MvRecordActivity;
import com.quavovo.hsing.dialog.FaceEffectDialog;
import com.quavovo.hsing.model.BeautyEffectItem;
import com.quavovo.hsing.model.FUTool;
import com.quavovo.hsing.model.HandTool;
import com.quavovo.hsing.room.live.dialog.FaceToolsDialog;
import com.quavovo.hsing.room.live.dialog.HandToolsDialog;
import com.quavovo.hsing.room.live.dialog.StickerDialog;
import com.quavovo.hsing.room.live.views.LiveFaceEffectDialog;
import com.quavovo.hsing.views.BeautyEffectLayout;
import com.quavovo.hsing.views.FaceEffectView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Faceunity renderer, beauty/filter settings and the effect dialogs.
 */
public class FaceUnityManager {
    private static FaceUnityManager instance;

    private a faceUnity;
    private FaceEffectDialog beautyDialog;
    private LiveFaceEffectDialog liveDialog;
    private FaceToolsDialog faceToolsDialog;
    private HandToolsDialog handToolsDialog;
    private StickerDialog stickerDialog;
    protected b renderer;
    /**
     * Set by initRenderer and changed in place by setCameraFacing; processFrame hands it to the
     * renderer.
     */
    public float[] transformMatrix;
    /**
     * Hand-tool choices keyed by the type number as a string, each holding path and source_img.
     * Loaded in init and saved whole under getHandKey after each change.
     */
    private JSONObject handConfig;
    /**
     * When false, the pushes that check it are skipped, but choices are still persisted.
     */
    private boolean effectEnabled;
    /**
     * 0, 1 and 2 select the mv, live and video key families; any other value selects new_live.
     */
    private int mode;
    /**
     * The last face effect chosen, kept so that resumeFaceEffect can re-push it after a suspended
     * apply.
     */
    private com.faceunity.c.a currentFaceEffect;
    /**
     * Set by applyFaceTool(tool, true) and cleared by resumeFaceEffect. While it is set,
     * clearMissingFaceTool records its reset but does not push it.
     */
    private boolean faceEffectSuspended = false;

    /**
     * Lazily creates the one shared instance; the inner null check stops two threads that both
     * passed the outer check from each creating one.
     */
    public static FaceUnityManager getInstance() {
        if (instance == null) {
            synchronized (FaceUnityManager.class) {
                if (instance == null) {
                    instance = new FaceUnityManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns -1 before init or after release, instead of calling into faceUnity.
     */
    public int getTrackStatus(int format, int h, int w) {
        if (faceUnity == null) {
            return -1;
        }

        return faceUnity.V0(format, h, w);
    }

    /**
     * Replays every stored choice for the current mode: beauty values, then hand tools, then the
     * face tool. It needs init to have run first.
     */
    public void applyBeautyEffects() {
        faceUnity.i1();
        faceUnity.s1(true);

        // Starts at 1, so the enum constant with ordinal 0 is never applied. Each other ordinal i
        // reads getBeautyKey() + i, for example key_beauty_live3 in mode 1 for i = 3, with a
        // per-type default when nothing is stored. Ordinals matching no branch are skipped.
        for (int i = 1; i < BeautyEffectItem.EFFECT_TYPE.values().length; ++i) {
            if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
                faceUnity.U0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.5f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
                faceUnity.P0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.5f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) {
                faceUnity.T0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.45f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {
                faceUnity.Y0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.3f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE2.ordinal()) {
                faceUnity.R0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {
                faceUnity.S0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.1f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_RED.ordinal()) {
                faceUnity.h1(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_TOOTH.ordinal()) {
                faceUnity.k1(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal()) {
                faceUnity.X0(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_JAW.ordinal()) {
                faceUnity.c1(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_NOSE.ordinal()) {
                faceUnity.e1(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_MOUTH.ordinal()) {
                faceUnity.d1(SettingsStore.getInstance().getFloat2(getBeautyKey() + i, 0.0f));
            }
        }

        // Rebuilds each stored hand tool whose file still exists. A key that isn't an integer, or
        // an entry without a path, throws, and only that entry is skipped.
        for (Iterator<String> it = handConfig.keys(); it.hasNext(); ) {
            try {
                int type = Integer.valueOf(it.next());
                JSONObject data = handConfig.getJSONObject("" + type);
                File file = new File(data.getString("path"));
                if (file.exists()) {
                    int typeId = type;
                    com.faceunity.c.a effect = new com.faceunity.c.a("", (int) typeId, file.getPath(), 4, 6, 0);
                    if (effectEnabled) {
                        faceUnity.b1(effect);
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }

        try {
            // An empty stored string makes Gson return null, so nothing is applied when no face
            // tool is saved. applyFaceTool writes the same JSON back.
            String json = SettingsStore.getInstance().getString2(getFaceKey(), "");
            FUTool tool = new Gson().fromJson(json, FUTool.class);
            if (tool != null) {
                applyFaceTool(tool, false);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Front camera uses 270 and any other id uses 90; H0 runs after either.
     */
    public void setOrientation(int cameraId) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            faceUnity.Q0(cameraId, 270);
        else
            faceUnity.Q0(cameraId, 90);
        faceUnity.H0();
    }

    // 渲染相关
    public void releaseRenderer() {
        // Dropping the reference after c() lets a later initRenderer build a fresh renderer, since
        // it only builds when renderer is null.
        if (renderer != null) {
            renderer.c();
            renderer = null;
        }
    }

    // UI 控制相关
    public void showBeautyDialog(String title, FaceEffectView.OnFilterSelectListener listener, BeautyEffectLayout.EffectChangeListener effectChangeListener, boolean effectsEnabled) {
        // Without an earlier createBeautyDialog or initDialogs, this does nothing.
        if (beautyDialog == null) {
            return;
        }

        // Pushes the enable flag and the current mode into the dialog before binding. It calls
        // show only when the dialog isn't already visible, so repeated calls rebind without
        // reopening it.
        beautyDialog.setEffectsEnabled(effectsEnabled);
        beautyDialog.setMode(mode);
        beautyDialog.bindEffect(title, listener, effectChangeListener, effectsEnabled);
        if (!beautyDialog.isShowing()) {
            beautyDialog.show();
        }
    }

    public void showFaceToolsDialog(FragmentManager manager) {
        if (faceToolsDialog == null) {
            faceToolsDialog = new FaceToolsDialog();
        }

        FUTool tool = null;
        // A missing or unparsable saved tool leaves tool null, and null is passed to the dialog as
        // is.
        try {
            tool = new Gson().fromJson(SettingsStore.getInstance().getString2(getFaceKey(), ""), FUTool.class);
        } catch (Exception e) {
        }

        faceToolsDialog.showWithTool(manager, "FaceToolsDialog", tool);
    }

    public void showHandToolsDialog(FragmentManager manager) {
        if (handToolsDialog == null) {
            handToolsDialog = new HandToolsDialog();
        }

        handToolsDialog.showWithDefault(manager, "HandToolsDialog", handConfig);
    }

    public void showLiveView() {
        // Only initDialogs creates liveDialog; without it this does nothing.
        if (liveDialog == null) {
            return;
        }

        liveDialog.show();
    }

    public void showStickerDialog(FragmentManager manager) {
        if (stickerDialog == null) {
            stickerDialog = new StickerDialog();
        }

        stickerDialog.show(manager, "StickerDialog");
    }

    /**
     * Uses the same angles as setOrientation but skips H0 and also changes transformMatrix in
     * place. Rotating 180 degrees about z and then mirroring x amounts to negating y, so each call
     * toggles a vertical flip and two calls cancel. transformMatrix must exist, so initRenderer
     * has to run first.
     */
    public void setCameraFacing(int cameraFacing) {
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            faceUnity.Q0(cameraFacing, 270);
        else
            faceUnity.Q0(cameraFacing, 90);

        Matrix.rotateM(transformMatrix, 0, 180.0f, 0.0f, 0.0f, 1f);
        Matrix.scaleM(transformMatrix, 0, -1.0f, 1.0f, 1.0f);
    }

    public void updateBeautyDialogState(boolean enabled) {
        // Requires the beauty dialog to exist, unlike the setters below.
        beautyDialog.setEffectsEnabled(enabled);
    }

    public void setBeautyDialogTab(int tab) {
        if (beautyDialog != null) beautyDialog.chooseBeauty(tab);
    }

    public void setBeautyDialogTitle(String title) {
        if (beautyDialog != null) beautyDialog.applyFilter(title);
    }

    public com.faceunity.c.a createEffect(GiftAnimationPlayer.AnimationTask params) {
        // Built from the animation's path and returned even when effectEnabled is false; in that
        // case it is never pushed.
        com.faceunity.c.a effect = new com.faceunity.c.a("", 0, params.path, 4, 1, 0);
        if (effectEnabled) {
            synchronized (this) {
                faceUnity.W0(effect);
            }
        }
        return effect;
    }

    public void applyFaceTool(FUTool tool, boolean suspend) {
        synchronized (this) {
            // With suspend true the effect is recorded and the tool saved without a push, and
            // resumeFaceEffect applies it later.
            faceEffectSuspended = suspend;
            File file = FuToolDownloader.getInstance().getLocalFile(tool);
            com.faceunity.c.a effect;
            // A tool with no downloaded local file falls back to EffectNone.f().
            if (file == null) {
                effect = com.faceunity.c.b.EffectNone.f();
            } else {
                effect = new com.faceunity.c.a("", 0, file.getPath(), 4, 1, 0);
            }
            currentFaceEffect = effect;
            if (!suspend && effectEnabled) {
                faceUnity.W0(effect);
            }

            // Persisted even when not pushed, so applyBeautyEffects can restore it.
            String json = new Gson().toJson(tool);
            SettingsStore.getInstance().putString2(getFaceKey(), json);
        }
    }

    public void saveHandTool(FUTool tool) {
        synchronized (this) {
            File file = FuToolDownloader.getInstance().getLocalFile(tool);
            try {
                JSONObject handTool = new JSONObject();
                // A tool that hasn't been downloaded is stored with an empty path, which the
                // exists check in applyBeautyEffects skips on replay.
                handTool.put("path", file == null ? "" : file.getPath());
                handTool.put("source_img", tool.source_img);
                handConfig.put("" + tool.getType(), handTool);
                SettingsStore.getInstance().putString2(getHandKey(), handConfig.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The fifth argument is 6 with a file and 0 without, where face effects use a fixed 1.
            com.faceunity.c.a effect = new com.faceunity.c.a("", (int) tool.getType(), (file == null ? "" : file.getPath()), 4, file == null ? 0 : 6, 0);
            if (effectEnabled) faceUnity.b1(effect);
        }
    }

    public void resumeFaceEffect() {
        synchronized (this) {
            faceEffectSuspended = false;
            // currentFaceEffect stays null until applyFaceTool or clearMissingFaceTool sets it, so
            // before that this only clears the suspended flag.
            if (currentFaceEffect != null && effectEnabled) {
                faceUnity.W0(currentFaceEffect);
            }
        }
    }

    /**
     * Pushes the tool's effect directly: it takes no lock, ignores effectEnabled and the suspended
     * flag, saves nothing and leaves currentFaceEffect unchanged. A later resumeFaceEffect
     * therefore re-pushes the saved choice.
     */
    public void applyToolEffect(FUTool tool) {
        File file = FuToolDownloader.getInstance().getLocalFile(tool);
        com.faceunity.c.a effect;
        if (file == null) {
            effect = com.faceunity.c.b.EffectNone.f();
        } else {
            effect = new com.faceunity.c.a("", 0, file.getPath(), 4, 1, 0);
        }

        faceUnity.W0(effect);
    }

    /**
     * Selects the named filter, then sets its intensity from getFilterKey() + name, for example
     * key_filtre_mv2ziran1 in mode 0 with default 0.35. A name outside this list is still selected
     * but gets no intensity call.
     */
    public void applyFilter(String filterName) {
        faceUnity.a1(filterName);
        if (filterName.equals("ziran1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.35f));
        } else if (filterName.equals("ziran2")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.35f));
        } else if (filterName.equals("ziran3")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.35f));
        } else if (filterName.equals("xiaoqingxin1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.2f));
        } else if (filterName.equals("xiaoqingxin3")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.2f));
        } else if (filterName.equals("bailiang1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.2f));
        } else if (filterName.equals("bailiang2")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.2f));
        } else if (filterName.equals("lengsediao1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.4f));
        } else if (filterName.equals("lengsediao2")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.4f));
        } else if (filterName.equals("zhiganhui1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.3f));
        } else if (filterName.equals("zhiganhui2")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.3f));
        } else if (filterName.equals("zhiganhui3")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.3f));
        } else if (filterName.equals("nuansediao1")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.25f));
        } else if (filterName.equals("nuansediao2")) {
            faceUnity.Z0(SettingsStore.getInstance().getFloat2(getFilterKey() + filterName, 0.25f));
        }
    }

    /**
     * Resets the saved face tool when its source_img is absent from newList, so an empty list
     * clears any saved tool. The stored key is then removed, and applyBeautyEffects restores
     * nothing afterwards.
     */
    public void clearMissingFaceTool(ArrayList<FUTool> newList) {
        FUTool currentTool = null;
        try {
            String json = SettingsStore.getInstance().getString2(getFaceKey(), "");
            currentTool = new Gson().fromJson(json, FUTool.class);
        } catch (Exception e) {
        }

        if (currentTool != null) {
            boolean found = false;
            for (FUTool tool : newList) {
                if (tool.source_img.equals(currentTool.source_img)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                synchronized (this) {
                    currentFaceEffect = com.faceunity.c.b.EffectNone.f();
                    // While suspended, the reset is only recorded in currentFaceEffect, and
                    // resumeFaceEffect applies it.
                    if (!faceEffectSuspended && effectEnabled) {
                        faceUnity.W0(currentFaceEffect);
                    }
                    SettingsStore.getInstance().removeKey(getFaceKey());
                }
            }
        }
    }

    /**
     * Keeps a stored hand tool only if newList has a group of the same type whose list holds a
     * tool with the same source_img. Otherwise its key is dropped and an EffectNone.f() effect
     * with its b field set to that type is pushed. Groups with a null list never match, and an
     * entry that throws while parsing is never marked, so it is kept.
     */
    public void pruneHandTools(ArrayList<HandTool> newList) {
        synchronized (this) {
            // keys are removed after iterating, the key iterator must not see changes
            ArrayList<String> ss = new ArrayList<>();
            for (Iterator<String> it = handConfig.keys(); it.hasNext(); ) {
                boolean found = false;
                try {
                    int type = Integer.valueOf(it.next());
                    JSONObject data = handConfig.getJSONObject("" + type);
                    for (HandTool group : newList) {
                        if (group.type == type) {
                            if (group.list != null) {
                                for (FUTool tool : group.list) {
                                    if (data.getString("source_img").equals(tool.source_img)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) break;
                            }
                        }
                    }
                    if (!found) {
                        ss.add("" + type);
                        com.faceunity.c.a effect = com.faceunity.c.b.EffectNone.f();
                        effect.b = type;
                        if (effectEnabled) {
                            faceUnity.b1(effect);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
            for (String s : ss) {
                handConfig.remove(s);
            }
            // Saved even when nothing was removed.
            SettingsStore.getInstance().putString2(getHandKey(), handConfig.toString());
        }
    }

    /**
     * Builds only when no dialog exists. Modes 1 and 2 attach it to the KRoomWrapperActivity
     * instance looked up by class name; any other mode attaches it to MvRecordActivity.
     */
    public void createBeautyDialog(int mode) {
        if (beautyDialog == null) {
            if (mode == 1 || mode == 2)
                beautyDialog = new FaceEffectDialog(ActivityLauncher.getActivityByName(KRoomWrapperActivity.class.getName()), faceUnity);
            else
                beautyDialog = new FaceEffectDialog(ActivityLauncher.getActivityByName(MvRecordActivity.class.getName()), faceUnity);
        }
    }

    public void initDialogs(Context context) {
        // A null context leaves the dialogs unset, and existing dialogs are kept.
        if (beautyDialog == null && context != null) {
            beautyDialog = new FaceEffectDialog(context, faceUnity);
        }

        if (liveDialog == null && context != null) {
            liveDialog = new LiveFaceEffectDialog(context, faceUnity);
        }
    }

    // 绘制相关
    public void initRenderer(int previewType, int facing) {
        // Only the first call builds anything; later calls keep the existing size and matrix even
        // if previewType or facing differ.
        if (renderer == null) {
            // Size by preview type: 0 gives 480x480, 1 gives 480x378, 3 gives 540x960 and 4 gives
            // 240x480. Any other value keeps 368x640.
            int width = 368;
            int height = 640;

            if (previewType == 0) {
                width = 480;
                height = 480;
            } else if (previewType == 4) {
                width = 240;
                height = 480;
            } else if (previewType == 3) {
                width = 540;
                height = 960;
            } else if (previewType == 1) {
                width = 480;
                height = 378;
            }

            transformMatrix = d.a(width, height, j.o.a.b.a.f, j.o.a.b.a.e);
            // A back-facing camera gets the same rotate-and-mirror that setCameraFacing applies.
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Matrix.rotateM(transformMatrix, 0, 180.0f, 0.0f, 0.0f, 1f);
                Matrix.scaleM(transformMatrix, 0, -1.0f, 1.0f, 1.0f);
            }

            renderer = new b();
        }
    }

    /**
     * Modes 0, 2 and 1 map to the mv, video and live keys, and every other mode shares the
     * new_live key; the three getters below follow the same pattern.
     */
    public String getFilterKey() {
        if (mode == 0) {
            return "key_filtre_mv2";
        } else if (mode == 2) {
            return "key_filtre_video2";
        } else if (mode == 1) {
            return "key_filtre_live2";
        }

        return "key_filtre_new_live2";
    }

    public String getFaceKey() {
        if (mode == 0) {
            return "key_face_mv";
        } else if (mode == 2) {
            return "key_face_video";
        } else if (mode == 1) {
            return "key_face_live";
        }

        return "key_face_new_live";
    }

    public String getHandKey() {
        if (mode == 0) {
            return "key_hand_mv";
        } else if (mode == 2) {
            return "key_hand_video";
        } else if (mode == 1) {
            return "key_hand_live";
        }

        return "key_hand_new_live";
    }

    public String getBeautyKey() {
        if (mode == 0) {
            return "key_beauty_mv";
        } else if (mode == 2) {
            return "key_beauty_video";
        } else if (mode == 1) {
            return "key_beauty_live";
        }

        return "key_beauty_new_live";
    }

    /**
     * Returns -100 both before init and when J0 throws, so callers can't tell those cases apart;
     * otherwise it returns J0's result cast to int.
     */
    public int applyEffectItem(String filterName, com.faceunity.c.a effect) {
        if (faceUnity != null) {
            try {
                return (int) faceUnity.J0(filterName, effect);
            } catch (Exception e) {
                return -100;
            }
        } else {
            return -100;
        }
    }

    public void init(Context context, int mode, int mPreviewType, boolean effectsEnabled) {
        this.effectEnabled = effectsEnabled;
        // mode must be stored before handConfig is loaded, because getHandKey reads it.
        this.mode = mode;
        // The builder gets fixed values plus the preview type, and two empty two-argument
        // callbacks.
        a.v v = new a.v(context);
        v.d(4);
        v.b(mPreviewType);
        v.c(1);
        v.e(true);
        v.f((w, h) -> {
        });
        v.g((w, h) -> {
        });

        faceUnity = v.a();

        try {
            // A missing stored config defaults to "{}", and unparsable JSON falls back to an empty
            // object, so handConfig is never null after init.
            handConfig = new JSONObject(SettingsStore.getInstance().getString2(getHandKey(), "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            handConfig = new JSONObject();
        }
    }

    public boolean isUninitialized() {
        return faceUnity == null;
    }

    // 释放相关
    public void release() {
        // Kept aside because dismissBeautyDialog nulls the field, and dialog.release() still has
        // to run on it.
        FaceEffectDialog dialog = beautyDialog;
        dismissBeautyDialog();
        releaseRenderer();

        if (dialog != null) {
            dialog.release();
            beautyDialog = null;
        }

        if (liveDialog != null) {
            liveDialog.dismiss();
            liveDialog = null;
        }

        // Clearing faceUnity after j1 makes getTrackStatus and processFrame return -1 and
        // isUninitialized return true.
        if (faceUnity != null) {
            faceUnity.j1();
            faceUnity = null;
        }
    }

    public int processFrame(int tex) {
        if (faceUnity == null) {
            return -1;
        }

        // The result is returned whether or not a renderer exists; when one does, the result is
        // passed to it with renderer.g and transformMatrix.
        int resultTex = faceUnity.V0(tex, j.o.a.b.a.e, j.o.a.b.a.f);
        if (renderer != null) {
            renderer.d(resultTex, renderer.g, transformMatrix);
        }

        return resultTex;
    }

    private void dismissBeautyDialog() {
        if (beautyDialog != null) {
            beautyDialog.dismiss();
            beautyDialog = null;
        }
    }
}
