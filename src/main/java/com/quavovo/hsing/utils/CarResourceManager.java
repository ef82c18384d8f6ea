/*
 * Keeps an in-memory table of car items, keyed by id, and turns an id into a local animation file,
 * downloading it first if it is missing. loadActiveCars fills the table from the
 * "car.GetActiveCars" web call; after it succeeds it asks for the user's current car and passes
 * that id to getCarFile, so the file is fetched ahead of time. getCarFile returns an .atlas file
 * for animation type 0 and an svga file otherwise. If the file is missing it starts downloadCar
 * and returns null, and zip downloads are unpacked on a pool thread. If the load call fails, the
 * instance runs itself on a new thread that waits and retries.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.download.DownloadCallback;
import com.quavovo.hsing.download.DownloadManager;
import com.quavovo.hsing.download.DownloadTask;
import com.quavovo.hsing.download.DownloadProgress;
import com.quavovo.hsing.download.source.DownloadSource;
import com.quavovo.hsing.file.FileHashUtil;
import com.quavovo.hsing.model.ActiveCarsItem;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarResourceManager implements Runnable {
    /**
     * Counts down once per retry in run and is never reset. Starting at 4, it goes 3, 2, 1, 0, and
     * each of those passes the >= 0 check, so there are at most four delayed retries over the
     * instance's whole life.
     */
    private int retryCount = 4;

    private static CarResourceManager instance = null;

    /**
     * Creates the single instance lazily, checking for null both before and after taking the class
     * lock so that only one instance is built.
     */
    public static CarResourceManager getInstance() {
        if (instance == null) {
            synchronized (CarResourceManager.class) {
                if (instance == null) {
                    instance = new CarResourceManager();
                }
            }
        }
        return instance;
    }


    private CarResourceManager() {

    }

    /**
     * Prefetches the file for the car the user is using. The request carries the current uid and
     * token, and getCarFile is called only for the side effect of starting a download. Its return
     * value is discarded.
     */
    private void loadUsingCar() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "car.getUserUsingCar");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl, "car.getUserUsingCar", HttpUtils.HttpMethod.GET, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int responseCode, String response, int requestId, Object resultTag) {
                if (responseCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Unlike loadActiveCars, success here is judged by ResponseParser; on
                        // failure it returns quietly with no retry.
                        if (!ResponseParser.isSuccess(jsonObject)) {
                            return;
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("response_data");
                        if (jsonArray != null) {
                            // Only the first array entry is used. On an empty array optJSONObject
                            // gives null, so nothing happens.
                            JSONObject active_car = jsonArray.optJSONObject(0);
                            if (active_car != null) {
                                int cardId = active_car.optInt("id");
                                getCarFile(cardId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, null);
    }

    /**
     * Filled only by loadActiveCars. A reload replaces entries with the same id, and no code here
     * removes entries. getCarFile knows nothing about ids that are absent from this map.
     */
    private HashMap<Integer, ActiveCarsItem> activeCars = new HashMap<Integer, ActiveCarsItem>();

    /**
     * Runs on the short-task pool. The zip is deleted only after a successful unzip, so a failed
     * archive stays on disk. The finally block always removes any "<zip>.temp" file left beside
     * it.
     */
    private void unzipAndClean(final String zipPath, final String savePath) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                try {
                    FileHashUtil.unzip(zipPath, savePath);
                    File file = new File(zipPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    L.e(this.getClass().getName(), "-----解压失败----");
                    e.printStackTrace();
                } finally {
                    File file = new File(zipPath + ".temp");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });

    }

    /**
     * Returns null both for an unknown id and when a download has just been started, so callers
     * must ask again later. Every call that finds nothing starts another download.
     */
    public File getCarFile(Integer giftId) {
        if (activeCars.containsKey(giftId)) {
            ActiveCarsItem activeCarsItem = activeCars.get(giftId);
            if (activeCarsItem.getAnimation_type() == 0) {
                String url = activeCarsItem.getUrl();
                // tempName keeps the leading slash: ".../cars/abc.zip" gives "/abc.zip". new
                // File(parent, child) still resolves it as a child named "abc.zip", and that path
                // is the directory the archive is unpacked into.
                String tempName = url.substring(url.lastIndexOf("/"));
                File file = new File(FileUtil.activeCarsPath(), tempName);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    for (File f : files) {
                        // Returns the first entry whose name contains ".atlas", in whatever order
                        // listFiles gives.
                        if (f.getName().contains(".atlas")) {
                            return f;
                        }
                    }
                }
                // The archive is saved as "<giftId>.zip" in the parent directory, and onFinish
                // unpacks it into the file path checked above.
                downloadCar(activeCarsItem.getUrl(), activeCarsItem.getId(), file, giftId + ".zip");
            } else {
                String svga_url = activeCarsItem.getSvga_url();
                String tempName = svga_url.substring(svga_url.lastIndexOf("/"));
                File file = new File(FileUtil.commonSvgaPath(), tempName);
                if (file.exists()) {
                    return file;
                }
                // The svga file is saved under its own name at exactly the path checked above, so
                // the next call finds it.
                downloadCar(activeCarsItem.getSvga_url(), activeCarsItem.getId(), file, tempName);
            }


        }
        return null;
    }

    public boolean hasCar(int giftId) {
        return activeCars.containsKey(giftId);
    }

    /**
     * The URL serves both as the task key and as the tag passed to create. Only files that finish
     * with a name ending in ".zip" are unpacked, into targetDir; an svga stays where it was saved.
     * Error and progress callbacks only log.
     */
    public void downloadCar(String url, final int giftId, final File targetDir, String fileName) {
        DownloadTask task = DownloadManager.create(
                url,
                new DownloadSource<>(url),
                targetDir.getParent(),
                fileName,
                url);
        task.prepare();
        task.setCallback(new DownloadCallback(url) {

            @Override
            public void onStart(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload downloadCar", "onStart：" + progress.url);
            }

            @Override
            public void onError(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload downloadCar", "onError：" + progress.status);
            }

            @Override
            public void onProgress(DownloadProgress progress) {
                LogUtil.logDebug("HsingDownload downloadCar", "onProgress：" + progress.progress);
            }

            @Override
            public void onFinish(File loc, DownloadProgress progress) {
                if (loc.getName().endsWith(".zip")) {
                    unzipAndClean(loc.getAbsolutePath(), targetDir.getPath());
                }
                LogUtil.logDebug("HsingDownload downloadCar", "onFinish：" + progress.status);
            }
        });
        task.execute();

    }

    /**
     * Wraps the file by its name. A name containing ".atlas" gives a GiftResInfo with the folder
     * and the base name, e.g. "car.atlas" becomes "car". A name containing ".svga" gives an svga
     * AnimationTask cached by carId, with uid under "user1". Any other name, or no file, gives
     * null.
     */
    public Object getCarResource(int carId, String uid) {
        File f = getCarFile(carId);
        if (f != null) {
            if (f.getName().contains(".atlas")) {
                GiftResInfo resInfo = new GiftResInfo();
                resInfo.setResId(carId);
                resInfo.setPath(f.getParent());
                resInfo.setFileName(f.getName().replace(".atlas", ""));
                return resInfo;
            } else if (f.getName().contains(".svga")) {
                GiftAnimationPlayer.AnimationTask animation = new GiftAnimationPlayer.AnimationTask();
                animation.path = f.getPath();
                animation.type = "svga";
                animation.cacheKey = carId;
                animation.putParam("user1", uid);
                return animation;
            }
        }
        return null;
    }

    /**
     * Plain pass-through to getCarResource.
     */
    public Object findCarResource(int carId, String uid) {
        return getCarResource(carId, uid);
    }

    /**
     * Success here means response_status has no "code" key. Each entry is read with strict
     * getters, so a missing key throws and stops the loop. Entries already stored stay in the map,
     * loadUsingCar is skipped, and no retry is scheduled.
     */
    public void loadActiveCars() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "car.GetActiveCars");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("ver", 1);
        HttpUtils.request(UrlConfig.webIndexUrl, "car.GetActiveCars", HttpUtils.HttpMethod.GET, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int responseCode, String response,
                                         int requestId, Object resultTag) {
                        if (responseCode == 200) {
                            try {
                                JSONObject jsonRoot = new JSONObject(response);
                                JSONObject response_status = jsonRoot.getJSONObject("response_status");
                                if (!response_status.has("code")) {
                                    JSONObject response_data = jsonRoot.getJSONObject("response_data");
                                    JSONArray list = response_data.getJSONArray("list");
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject anObj = list.getJSONObject(i);
                                        ActiveCarsItem active_car = new ActiveCarsItem();
                                        active_car.setId(anObj.getInt("id"));
                                        // Id 3 only adds a warning log of its animation URL;
                                        // storage is unchanged.
                                        if (anObj.getInt("id") == 3) {
                                            LogUtil.logWarn("car.GetActiveCars", anObj.getString("animation_url"));
                                        }
                                        active_car.setUrl(anObj.getString("animation_url"));
                                        active_car.setAnimation_type(anObj.getInt("animation_type"));
                                        active_car.setSvga_url(anObj.getString("svga_url"));
                                        // The sum of the current time and a random long, which
                                        // wraps silently on overflow as Java long arithmetic does.
                                        active_car.setTaskId(System.currentTimeMillis() + new Random().nextLong());
                                        activeCars.put(active_car.getId(), active_car);
                                    }
                                    // Called only after the map is filled, so getCarFile can find
                                    // the current car's id.
                                    loadUsingCar();
                                } else { // error
                                    // Both an error status here and a non-200 response below start
                                    // run on a new thread.
                                    Thread t = new Thread(CarResourceManager.this);
                                    t.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Thread t = new Thread(CarResourceManager.this);
                            t.start();
                        }

                    }
                }, 0, null);
    }

    /**
     * Waits 10 seconds before retrying. If interrupted it still goes on to the countdown and the
     * retry.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        retryCount--;
        if (retryCount >= 0) {
            this.loadActiveCars();
        }
    }


}
