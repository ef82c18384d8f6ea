/*
 * Plays a one-shot Spine skeleton animation for a gift on the libGDX render thread. setGift,
 * callable from any thread, stores the gift's resource info. The next render pass with a load
 * pending builds the atlas, skeleton and animation state from the gift's files, then advances and
 * draws the skeleton each frame. When the single animation completes, its tracks are cleared and
 * the registered DoneCallback is told. After the first load, a new gift is only picked up once
 * requestReload marks another load.
 */
package gift.anim;

import android.util.Log;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quavovo.hsing.callback.DoneCallback;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.utils.ScreenUtil;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class GiftAnimationRenderer extends ApplicationAdapter {

    private PolygonSpriteBatch batch;
    private SkeletonRenderer renderer;
    private SkeletonData animationData;

    private Skeleton skeleton;
    private AnimationState animationState;
    private DoneCallback callback;
    /**
     * True from create and requestReload until render loads a gift. While it is true nothing is
     * drawn, which keeps the update calls away from animationState before any load has built it.
     */
    private boolean needsLoad;
    private TextureAtlas atlas;

    /**
     * Shared across all instances. setGift writes it, and render uses it only to name the render
     * thread. It stays empty until a non-null gift is set.
     */
    public static String giftId = "";
    private float scale = 1f;
    /**
     * Written by setGift on the caller's thread and read once per render into a local, so one load
     * works from a single snapshot.
     */
    private volatile GiftResInfo giftInfo;

    /**
     * Drops the completion callback so a finishing animation reports to no one. The listener in
     * render copies the field before calling it.
     */
    public void releaseCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * Picks one uniform scale for assets laid out on a 720x1280 canvas, using the larger axis
     * ratio so the animation covers the screen. On 1080x2340 the ratios are 1.5 and about 1.83,
     * giving 1.83. Marks a load pending for the first gift.
     */
    @Override
    public void create() {

        int nWidth = ScreenUtil.getScreenWidth();
        int nHeight = ScreenUtil.getScreenHeight();
        float xscale = nWidth / 720f;
        float yscale = nHeight / 1280f;
        if (xscale > yscale) {
            scale = xscale;
        } else {
            scale = yscale;
        }

        needsLoad = true;
        batch = new PolygonSpriteBatch();
        renderer = new SkeletonRenderer();
    }

    /**
     * Returns false and stores nothing while libGDX has no running application. Otherwise it
     * records the gift, which may be null, and returns true. A null gift leaves giftId unchanged.
     * It does not set needsLoad.
     */
    public boolean setGift(GiftResInfo gift) {
        if (Gdx.app == null) {
            return false;
        }
        giftInfo = gift;
        if (giftInfo != null) {
            giftId = giftInfo.getResId() + "";
        }
        return true;
    }

    @Override
    public synchronized void render() {
        if (Gdx.files == null || Gdx.graphics == null) {
            return;
        }
        GiftResInfo info = giftInfo;

        // Loads only when a reload is pending and a gift is set. The flag is cleared before the
        // files are read, so a load that throws is not retried until requestReload.
        if (needsLoad && info != null) {
            needsLoad = false;
            // Frees the previous gift's atlas textures before the new atlas replaces the
            // reference.
            if (atlas != null) {
                atlas.dispose();
                atlas = null;
            }
            // Renames the current thread after the gift id, logging only when the name actually
            // changes.
            Thread thread = Thread.currentThread();
            String name = "GLThread_" + giftId;
            if (!thread.getName().equals(name)) {
                thread.setName(name);
                Log.i("TEST", "GLThread_giftid_" + giftId);
            }
            // Both files sit in the gift's directory and share its file name: name.atlas holds the
            // texture regions, and name.json holds the skeleton, which is read with the screen
            // scale applied.
            atlas = new TextureAtlas(Gdx.files.absolute(info.getPath() + "/" + info.getFileName() + ".atlas"));
            SkeletonJson loader = new SkeletonJson(atlas);
            loader.setScale(scale);
            animationData = loader.readSkeletonData(Gdx.files.absolute(info.getPath() + "/" + info.getFileName() + ".json"));
            AnimationStateData data = new AnimationStateData(animationData);
            animationState = new AnimationState(data);
            skeleton = new Skeleton(animationData);
            animationState.setAnimation(0, "animation", false); // Track 0，只跑一次
            // On completion the tracks are cleared so the animation stops advancing. The callback
            // is copied to a local so a concurrent releaseCallback cannot null it between the
            // check and the call.
            animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    animationState.clearTracks();
                    DoneCallback done = callback;
                    if (done != null) {
                        done.onDone();
                    }
                }
            });
            // Centres the skeleton horizontally on the integer half of the screen width, with its
            // origin on the bottom edge (y 0 in libGDX screen coordinates).
            skeleton.setPosition(ScreenUtil.getScreenWidth() / 2, 0);
        }
        // Clears the colour buffer on every frame, so the screen stays blank until a gift has
        // loaded.
        if (Gdx.gl != null) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        // Draws only once a load has run, advancing by this frame's delta time inside one batch
        // pass.
        if (!needsLoad && Gdx.graphics != null) {

            animationState.update(Gdx.graphics.getDeltaTime()); // Update the animation time.
            animationState.apply(skeleton);
            skeleton.updateWorldTransform(); // Poses the skeleton. This sets the world transforms based on the animation state and skeleton data.

            batch.begin();
            renderer.draw(batch, skeleton); // Draw the skeleton images.
            batch.end();
        }
    }

    public void setCallback(DoneCallback callback) {
        this.callback = callback;
    }

    /**
     * Makes the next render reload from the current gift, disposing the present atlas first.
     */
    public synchronized void requestReload() {
        this.needsLoad = true;
    }

    /**
     * Frees the atlas and batch and nulls them, so a repeated call does nothing.
     */
    @Override
    public synchronized void dispose() {
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
    }
}
