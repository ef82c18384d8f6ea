/*
 * Loads a page of related users for type 1 (focus list), type 2 (fans) or type 3 (friends), taking
 * the ids from RelationManager. It posts up to two events. The failure message reports having no
 * network or an empty list. On page 0 or -100 the same message also carries, with success set to
 * true, a quick list of FocusUser entries built for every id. After that, the success message
 * carries the UserInfo records for the selected ids, with kind set to the page.
 */
package com.quavovo.hsing.async;

import android.util.SparseArray;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusUserLoader implements Runnable {

    private int page = 0;
    private int type = 0;
    private EventBus.EventMessage failure;
    private EventBus.EventMessage success;
    private List<Integer> userIds = null;

    public FocusUserLoader(int page, int type) {
        this.page = page;
        this.type = type;

        // Only types 1, 2 and 3 set the event codes and the id list.
        switch (type) {
            case 1:
                failure = new EventBus.EventMessage(301);
                success = new EventBus.EventMessage(302);
                userIds = RelationManager.getInstance().getFocusUidList();
                break;
            case 2:
                failure = new EventBus.EventMessage(303);
                success = new EventBus.EventMessage(304);
                userIds = RelationManager.getInstance().getFansUidList();
                break;
            case 3:
                failure = new EventBus.EventMessage(307);
                success = new EventBus.EventMessage(308);
                userIds = RelationManager.getInstance().getFriendUidList();
                break;
        }
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkConnected()) {
            failure.success = false;
            failure.requestError = true;
            EventBus.getInstance().post(failure);
            return;
        }

        List<Integer> uids = null;
        // page -100 takes the whole list without paging
        if (page == -100) {
            uids = userIds;
        } else {
            // The selection always starts at the first id and grows by 20 per page. With 50 ids:
            // page 1 gives start 20 and end 40, so subList(0, 40); page 2 gives end 60 > 50, so
            // the whole list; page 3 gives start 60 > 50, so the method returns with no event.
            int start = page * 20;
            int end = (page) * 20 + 20;
            if (start > userIds.size()) {
                return;
            }
            //否则最后一页
            if (end > userIds.size()) {
                uids = userIds;
            } else {
                uids = userIds.subList(0, end);
            }
        }
        int totalSize = userIds.size();
        // This check runs after paging. An empty list on page 0 or -100 gets here and is reported
        // as empty, while a later page returns above without posting.
        if (totalSize == 0) {
            failure.success = false;
            failure.empty = true;
            EventBus.getInstance().post(failure);
            return;
        } else if (page == 0 || page == -100) {
            List<FocusUser> users = new ArrayList<FocusUser>();
            for (int i = 0; i < totalSize; i++) {
                int uid = userIds.get(i);
                FocusUser user = new FocusUser();
                user.mUid = uid;
                if (this.page != -100) {
                    if (RelationManager.getInstance().isFriend(
                            user.mUid)) {
                        user.isFocus = true;
                        user.isEachFocus = true;
                    }
                    if (type == 1) {
                        user.isFocus = true;
                    }
                }
                users.add(user);
            }
            // The failure message is reused here as the carrier for the quick list, so listeners
            // must check success rather than rely on the event code alone.
            failure.data = users;
            failure.success = true;
            EventBus.getInstance().post(failure);
        }
        SparseArray<UserInfo> userInfos = UserInfoManager
                .getInstance().getUserInfos(uids);
        success.success = true;
        success.data = userInfos;
        success.kind = page;
        EventBus.getInstance().post(success);
    }
}
