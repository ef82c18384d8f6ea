/*
 * Describes a room built by parseToKRoom: Gson maps the JSON object onto the fields, the raw text
 * is kept in mJson, and the role and liveinfo keys are then applied on top, so liveinfo values
 * replace same-named top-level values. A role of 400 for the current user, added by parseToKRoom
 * or setRole, makes isMyAdmin true, while owner decides isMyCreate; both compare against
 * HSingApplication's uid. getNoNeedPwdList gathers role uids into a list kept between calls. Rooms
 * are equal when rid matches, and hashCode follows rid.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KRoom implements Serializable {

    /**
     * Raw JSON text of the room, set by parseToKRoom after Gson mapping.
     */
    private String mJson;

    public String getJson() {
        return mJson;
    }

    public void setJson(String json) {
        mJson = json;
    }

    /**
     * Compared with room_type in isRadio.
     */
    public static final String KROOM_TYPE_RADIO = "radio";

    public static class ActivityInfo implements Serializable {
        public boolean mHasTag;
        public int mStatus;
        public long mStartTime;

        /**
         * opt getters fill missing keys with defaults of false, 0 and 0; stime is scaled by 1000,
         * so 1500 becomes 1500000, and a missing stime stays 0.
         */
        public static ActivityInfo parseToActivityInfo(JSONObject jsonObject) {
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.mHasTag = jsonObject.optBoolean("type");
            activityInfo.mStatus = jsonObject.optInt("status");
            activityInfo.mStartTime = jsonObject.optLong("stime") * 1000;
            return activityInfo;
        }
    }

    /**
     * Both fields are strings; isMyAdmin matches role "400" and the current app uid in string
     * form.
     */
    public static class RolesBean implements Serializable {
        private String uid;
        private String role;

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    int score;

    boolean isGuide;

    /**
     * Only grows: getNoNeedPwdList adds uids and nothing in this class removes them, so uids from
     * earlier roles stay after roles is replaced.
     */
    List<String> ids = new ArrayList<String>();

    private List<RolesBean> roles;

    /**
     * Gson writes fields directly without calling setters, so a role of 400 in the JSON sets only
     * the role field and the block below adds the matching RolesBean. A non-int role or non-object
     * liveinfo raises JSONException, which is printed and skips the remaining steps, yet the room
     * Gson built is still returned.
     */
    public static KRoom parseToKRoom(JSONObject jo) {
        Gson gson = new Gson();
        KRoom room = gson.fromJson(jo.toString(), KRoom.class);
        room.setJson(jo.toString());
        try {
            // Appends to the roles Gson mapped, creating the list if absent, so existing entries
            // are kept, unlike setRole, which replaces the list.
            if (jo.has("role") && jo.getInt("role") == 400) {
                RolesBean rolesBean = new RolesBean();
                rolesBean.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
                rolesBean.setRole(String.valueOf(400));
                List<RolesBean> rolesList = room.getRoles();
                if (null == rolesList) rolesList = new ArrayList<KRoom.RolesBean>();
                rolesList.add(rolesBean);
                room.setRoles(rolesList);
            }
            if (jo.has("liveinfo")) {
                // Any liveinfo key marks the room as living even when none of the inner keys below
                // exist; title and mode found here overwrite the top-level values.
                room.setIsLiving(true);
                JSONObject liveInfo = jo.getJSONObject("liveinfo");
                if (liveInfo.has("nick")) {
                    room.setAnchorNick(liveInfo.getString("nick"));
                }
                if (liveInfo.has("headImg")) {
                    room.setAnchorAvatar(liveInfo.getString("headImg"));
                }
                if (liveInfo.has("tagName")) {
                    room.setRadio_tag(liveInfo.getString("tagName"));
                }
                if (liveInfo.has("title")) {
                    room.setTitle(liveInfo.getString("title"));
                }
                if (liveInfo.has("mode")) {
                    room.setMode(liveInfo.getInt("mode"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return room;
    }

    /**
     * Returns null for null or empty roles even when ids already holds uids; otherwise adds each
     * role's uid once, the contains check skipping duplicates, and returns the shared ids list
     * itself, so changes made by a caller show up in later calls.
     */
    public List<String> getNoNeedPwdList() {
        if (null == roles || roles.size() == 0) return null;
        for (RolesBean bean : roles) {
            String id = bean.getUid();
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    public List<RolesBean> getRoles() {

        return roles;
    }

    public void setRoles(List<RolesBean> roles) {
        this.roles = roles;
    }

    public String uid;

    String rname;

    String title;

    String intro;

    String passwd;

    int role;

    int mode;

    int rid;

    String pic_url;

    String room_type; // radio : 电台

    /**
     * The "" default stays when the JSON has no tag key, because Gson builds KRoom through its
     * implicit no-arg constructor; owner_nick behaves the same.
     */
    String tag = "";

    String anchorAvatar;

    String anchorNick;

    String radio_tag;

    String bulletin;

    int fid;

    public String cover;

    int weekstar; // 是否周星 1：是 , 0：否

    public int belongType;

    int tag_type = 0;

    boolean isLiving;

    int live_type;

    long users; // 观众人数

    int video; // 这个房间是否支持视频直播

    int pk;

    String owner_nick = "";

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    int owner;

    int total; // 人数

    String frame_resource_url;

    int type;

    int playmode;

    private boolean new_live_flag;

    ActivityInfo activityInfo;

    int gptag;

    String songName;

    String countryZone;

    public boolean hasWeekStarTag() {
        return weekstar == 1;
    }

    public int getPlaymode() {
        return playmode;
    }

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    /**
     * Compares owner, not the uid field, with the app's uid.
     */
    public boolean isMyCreate() {
        return HSingApplication.getInstance().getUid() == owner;
    }

    public boolean isMyAdmin() {
        // Needs a bean whose role is "400" and whose uid equals the current uid as a string, e.g.
        // uid 42 must be stored as "42"; beans with a null role or uid are skipped.
        if (null == roles) return false;
        for (RolesBean bean : roles) {
            if (null != bean.getRole() && bean.getRole().equals(String.valueOf(400))
                    && null != bean.uid && bean.uid.equals(String.valueOf(HSingApplication.getInstance().getUid()))) return true;
        }
        return false;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getUsers() {
        return users;
    }

    public void setUsers(long users) {
        this.users = users;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRole() {
        return role;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRole(int role) {
        // Only 400 touches roles, replacing the whole list with one bean for the current user; any
        // other value, such as 0, leaves roles as they were, so an earlier admin entry survives.
        if (role == 400) {
            roles = new ArrayList<KRoom.RolesBean>();
            RolesBean rolesBean = new RolesBean();
            rolesBean.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
            rolesBean.setRole(String.valueOf(400));
            roles.add(rolesBean);
        }
        this.role = role;
    }

    public int getWeekstar() {
        return weekstar;
    }

    public void setWeekstar(int weekstar) {
        this.weekstar = weekstar;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * An empty intro is replaced by the localized kroom_no_intro string and stored back into
     * intro, so later calls and serialization see that text.
     */
    public String getIntro() {
        if (TextUtils.isEmpty(intro)) {
            intro = ResourceHelper.getInstance().getString(R.string.kroom_no_intro);
        }
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRoom_type() {
        return room_type;
    }

    /**
     * Calling equals on the constant makes a null room_type give false.
     */
    public boolean isRadio() {
        return KROOM_TYPE_RADIO.equals(room_type);
    }

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public void setAnchorAvatar(String anchorAvatar) {
        this.anchorAvatar = anchorAvatar;
    }

    public String getAnchorNick() {
        return anchorNick;
    }

    public void setAnchorNick(String anchorNick) {
        this.anchorNick = anchorNick;
    }

    public String getRadio_tag() {
        return radio_tag;
    }

    public void setRadio_tag(String radio_tag) {
        this.radio_tag = radio_tag;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setIsLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    public boolean isGuide() {
        return isGuide;
    }

    public void setGuide(boolean isGuide) {
        this.isGuide = isGuide;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public String getOwner_nick() {
        return owner_nick;
    }

    public void setOwner_nick(String owner_nick) {
        this.owner_nick = owner_nick;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public int getGptag() {
        return gptag;
    }

    public void setGptag(int gptag) {
        this.gptag = gptag;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getTag_type() {
        return tag_type;
    }

    public void setTag_type(int tag_type) {
        this.tag_type = tag_type;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /**
     * Only 1 marks video support; the default 0 and any other value mean none.
     */
    public boolean isVideoSupport() {
        return this.video == 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRaise() {
        return raise;
    }

    public void setRaise(int raise) {
        this.raise = raise;
    }

    int raise;

    /**
     * Empty gives 0, and a value Integer.valueOf cannot parse is caught and also gives 0, so "12"
     * yields 12 and "abc" yields 0.
     */
    public int getCountryZone() {
        if (TextUtils.isEmpty(countryZone)) {
            return 0;
        }
        try {
            return Integer.valueOf(countryZone);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public void setCountryZone(String countryZone) {
        this.countryZone = countryZone;
    }

    public boolean getNew_live_flag() {
        return new_live_flag;
    }

    public void setNew_live_flag(boolean new_live_flag) {
        this.new_live_flag = new_live_flag;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof KRoom) {
            // Matches only KRoom instances with the same rid; every other field is ignored.
            return ((KRoom) o).rid == rid;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Depends on rid alone, matching equals; rid 5 gives 25-5 = 20.
        return rid * rid - rid;
    }

    /**
     * There is no setter, so the value comes from Gson's field mapping.
     */
    public String getFrame_resource_url() {
        return frame_resource_url;
    }
}
