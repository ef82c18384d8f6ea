/*
 * Fetches the ad list from the activity.getADList action with ext set to 2 and merges it with the
 * ad info saved in PreferenceStore. If the ad that was marked as shown before is still in the
 * list, it keeps the show flag; otherwise the first ad gets it. The start and end times are scaled
 * by 1000, and a download is started for each ad image. The merged list is then written back. A
 * non-200 status or a response that is not a success leaves the saved info untouched, and any
 * exception is only printed.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.AdsPage;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.JsonResponseUtil;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchAdsTask implements Runnable {

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "activity.getADList");
        params.put("ext", 2);
        HttpUtils.request(ApiConfig.webIndexUrl,
                "activity.getADList", HttpUtils.HttpMethod.POST, params,
                (statusCode, response, type, object) -> {
                    if (statusCode != 200) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (JsonResponseUtil.isSuccess(jsonObject)) {
                            JSONArray more = jsonObject
                                    .getJSONArray("response_data");
                            ArrayList<AdsPage> pages = AdsPage
                                    .parseAdPagesFromJson(more.toString());
                            ArrayList<AdsPage> savedPages = AdsPage
                                    .parseAdPagesFromJson(PreferenceStore.getInstance().getSaveAdsInfo());
                            boolean hasShown = false;
                            // An id of -1 means no saved ad was shown. If several saved entries
                            // have show set, the last one in the list wins.
                            int id = -1;
                            for (AdsPage cache : savedPages) {
                                if (cache.show) {
                                    id = cache.id;
                                }
                            }

                            // Every fetched ad has its show flag reset here, so at most the
                            // previously shown id keeps it.
                            for (AdsPage item : pages) {
                                if (item.id == id) {
                                    hasShown = true;
                                    item.show = true;
                                } else {
                                    item.show = false;
                                }
                               
                                // The times are scaled by 1000, so a starttime of 1500 becomes
                                // 1500000.
                                item.starttime = item.starttime * 1000l;
                                item.endtime = item.endtime * 1000l;
                                ImageRequest.Builder builder = new ImageRequest.Builder();
                                builder.url(item.getImage());
                                ImageRequest request = builder.build();
                                // The image download is requested up front with no callback, and
                                // nothing here waits for it to finish.
                                ImageLoader.getInstance().downloadFile(request, null);
                            }

                            // Fallback: when the previously shown ad is no longer listed, or
                            // nothing was shown before, the first ad becomes the one to show.
                            if (!hasShown && pages.size() > 0) {
                                pages.get(0).show = true;
                            }

                            // This overwrites the saved info, so the next run reads these show
                            // flags as the previous state.
                            PreferenceStore.getInstance().setSaveAdsInfo(AdsPage.toJsonArrayString(pages));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 0, null);
    }
}
