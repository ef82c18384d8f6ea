/*
 * Holds one user's profile as public fields and derives display values from them, such as image
 * URL variants, family title, VIP and noble flags, constellation and level icons. parseFromJson
 * fills the fields from a server JSON object. When the parsed uid is the app's own uid, it updates
 * the cached self object from UserInfoManager in place, so everyone holding that object sees the
 * new values. During parsing, birthday feeds getConstellationByBirthday, which also writes the
 * constellation field. equals and hashCode depend only on uid, and clone is shallow, so nested
 * KTVInfo, RadioInfo and recentMedals are shared with the copy.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -8115706523509391462L;

	
	public static final int USER_NORMAL = 0;
	public static final int USER_ANCHOR = 1;
	
	
	public static final int IDENTITY_NONE = 0;
	public static final int IDENTITY_OFFICIAL = 1;
	public static final int IDENTITY_VOLUNTEER = 2;
	public static final int IDENTITY_SINGER = 3;
	
	public int fid;
	public String familyName;
	public String familyAvatar;
	public int familyRole;
	public int uid;
	public int aliasUid;
	public String mobile;
	public int sex;
	public String nick;
	public String sign;

	public String birthday;	//生日
	/**
	 * Stays at this default until getConstellationByBirthday successfully parses a birthday and
	 * replaces it.
	 */
	public String constellation = UrlConfig.capricornus;	//星座
	public String country;	//国家码
	public String lang;	//语言
	
	public String fbName;	//facebook昵称
	public String fbAvatar;
	public String headImg;
	public int richLv;
	public int wealthValue;
	public int coin;	//金币
	public int charmValue;	//魅力值
	public int balance;
	public int flowerCount;
	public int flowerLeftCount;
	public int mIsVip;
	public long mVipBeginTime;
	public long mVipEndTime;
	public int mVipExp;
	public int mVipLevel;
	public int mAnchor;
	public long modify;
	public int mRoomStatus;	//见 STATUS_* 常量
	/**
	 * KTVInfo and RadioInfo implement Serializable so that serializing a UserInfo that references
	 * them does not fail.
	 */
	public KTVInfo mKTVInfo;
	public RadioInfo mRadioInfo;

	public int musicAmount; //唱歌数量
	public int singerLv;
	public int singerTitleLv;
	public String singerTitle;
	public int singerExp; //当前等级值
	public int focusNum; //关注数量
	public int fansNum;
	public String zone;
	public int countryZoneCode;	// 所属区域
	public String msg;
	/**
	 * Private, and read only through getFamilyAlias; parseFromJson sets it with optString, so a
	 * response without "falias" clears it to an empty string.
	 */
	private String falias;	//工会长自定义头衔
	public int fGuardLv;	//护花使者等级
	public int isNoble;	//1-贵族
	public int nb_type;	//见 NOBLE_TYPE_* 常量
	public long nb_etime;	//到期时间
	public String mTag;
	public String mTagImg;
	public String mTagColor;
	public int mMusicTicketNum; //K币座驾票数量
	public int mIdentity = 0; // 标识用户真正的身份
	public String card_resource_url, card_font_color, seatResUrl; //主页背景图 字体颜色，麦位
    public String avatar_frame;
	/**
	 * Filled from the JSON "medals" array; getRecentMedals turns it into a comma-separated string,
	 * and setRecentMedals parses such a string back but only returns the array without storing it.
	 */
	public int[] recentMedals;

    // 贵族状态
	public static final int NOBLE_TYPE_BARON = 100;				//爵士
	public static final int NOBLE_TYPE_VISCOUNT = 200;				//子爵
	public static final int NOBLE_TYPE_COUNT = 300;				//伯爵
	public static final int NOBLE_TYPE_MARQUIS = 400;				//侯爵
	public static final int NOBLE_TYPE_DUKE = 500;				//公爵
	public static final int NOBLE_TYPE_EMPEROR = 600;			//国王
	
    public static final int STATUS_NORMAL = 0;        // 普通 不在房间里
    public static final int STATUS_KROOM = 1;         // K房开播前
    public static final int STATUS_KROOM_LIVING = 2;  // K房开播中
    public static final int STATUS_RADIO = 3;         // 电台开播前
    public static final int STATUS_RADIO_LIVING = 4;  // 电台开播中
    public static final int STATUS_PLAY_SPY = 5;
	
	public static class RadioInfo implements Serializable {
		public int sex;
		
		public String title;	// 电台标题
		public int tagId;		// 电台分类ID
		public String tagName;
		public String headImg;	// 电台主播头像
		public String nick;	// 电台主播昵称
		public int anchorid;	// 主播id
	}
	
	public static class KTVInfo implements Serializable {
		public int mOwner;	//房主uid
		public String mTitle;
		public String mInItro;
		public String mRname;
		public int mRid;	//房间号
		public String mBulletin;    // 房间公告
		public int mType;	//房类型
		public int mTotal;	//房间人数
		public String mPicUrl;	//房间头像url
	}
	
    public static class GameInfo implements Serializable {
		public int spyRole;	// 角色
		
		// 角色
		public static final int NONE = 0;	// 无
		public static final int CIVILIAN = 1;	// 平民
		public static final int SPY = 2;	// 卧底
		public static final int OTHER = 9999;	// 其他
	}
    
    public UserInfo() {
    }

    /**
     * Appends "_small" to headImg unless UrlConfig.isTrustedImageUrl accepts the URL, for example
     * "abc" becomes "abc_small"; a null or empty headImg is returned unchanged.
     */
    public String getSmallHeadImg() {
        String imgUrl = headImg;
        if (headImg != null && !headImg.equals("")) {
            if (!UrlConfig.isTrustedImageUrl(headImg)) {
                imgUrl = headImg + "_small";
            }
        }
        return imgUrl;
    }

    /**
     * Same rule as getSmallHeadImg with the "_medium" suffix; a null or empty headImg is returned
     * as is.
     */
    public String getMiddleHeadImg() {
        String imgUrl = headImg;
        if (headImg != null && !headImg.equals("")) {
            if (!UrlConfig.isTrustedImageUrl(headImg)) {
                imgUrl = headImg + "_medium";
            }
        }
        return imgUrl;
    }
    
    @Override
    public Object clone() {
        UserInfo info = null;
        try {
            // The class implements Cloneable, so Object.clone copies every field; references such
            // as mKTVInfo and recentMedals point to the same objects as the original.
            info = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getFamilyAlias() {
        // Because isSetDef is false, this form never yields the default clan title: it returns the
        // custom title or "".
        return getFamilyAlias(false, -1);
	}
	
	/**
	 * 获取家族头衔
	 * @param isSetDef 无自定义头衔，是否设置默认头衔
	 * @param otherFid 为2且isSetDef时返回默认头衔
	 * @return 家族头衔
	 */
	public String getFamilyAlias(boolean isSetDef, int otherFid)
	{
		// A non-empty custom title always wins; only when it is empty, isSetDef is true and
		// otherFid is 2 does the localized R.string.clan text apply; otherwise the result is "".
		String alias = "";
		if(!TextUtils.isEmpty(falias))
		{
			alias = falias;
		}
		else if(isSetDef && otherFid == 2)
		{
			alias = HSingApplication.getResString(R.string.clan);
		}
		return alias;
	}

	/**
	 * 是否在家族中
	 * @param targetFid	目标家族id
	 * @return true 加入家族
	 */
	public boolean isInClan(int targetFid)
	{
		boolean result = false;
		// A target of 0 always gives false, even when this user's fid is also 0, so an unset
		// family never counts as a match.
		if(targetFid != 0)
		{
			int myfid = fid;
			result = myfid==targetFid;
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		// Computes uid*(uid-1), for example uid 5 gives 20; it uses only uid, matching equals, and
		// for large uids the int product wraps but stays deterministic.
		return uid * uid - uid;
	}
	
	/**
	 * @explain 是否是vip
	 * @return true-是vip
	 */
	public boolean isVip(){
		// Only the exact value 1 counts as VIP; any other value, including 2, is false.
		return mIsVip == 1;
	}
	
	public boolean isNoble() {
		return isNoble == 1;
	}
	
	/**
	 * @explain 设置家族自定义头衔
	 * @param falias 头衔
	 */
	public void setFamilyAlias(String falias)
	{
		this.falias = falias;
	}
	
    @Override
	public boolean equals(Object o)
	{
    	if(o!=null && o instanceof UserInfo)
        {
            UserInfo info = (UserInfo) o;
            // Two objects with the same uid are equal even when every other field differs, which
            // matters when they are used in collections.
            return info.uid == uid;
        }
		return false;
	}

	/**
     * 根据生日获取星座
     * @param birthday 生日：2012-12-23
     * @return 星座 
     */
	public String getConstellationByBirthday(String birthday) {
		// Expects a birthday such as "2012-12-23". A null value or fewer than three "-" parts
		// returns the Capricorn string without touching the field. A month outside 1 to 12 falls
		// through the switch and keeps the current constellation.
		String tmpConstellation = constellation;
		if (null == birthday) {
		    tmpConstellation = ResourceHelper.getInstance().getString(R.string.capricornus);
			return tmpConstellation;
		}
		
	    HSingApplication.getInstance();
		String[] items = birthday.split("-");
		if (items.length < 3) {
	        tmpConstellation = ResourceHelper.getInstance().getString(R.string.capricornus);
			return tmpConstellation;
		}
	    // Non-numeric parts throw NumberFormatException out of this method; leading zeros parse
	    // normally ("03" gives 3), and parts after the third are ignored.
	    int month = Integer.parseInt(items[1]);
		int day = Integer.parseInt(items[2]);
		
		// In each month, days up to the boundary belong to the sign that started in the previous
		// month; for "2012-12-23" month 12 and day 23 exceed 21, so the result is Capricorn.
		switch (month) {
		case 1:
			if (day <= 19) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.capricornus);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.aquarius);
			}
			break;
		case 2:
			if (day <= 18) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.aquarius);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.pisces);
			}
			break;
		case 3:
			if (day <= 20) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.pisces);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.aries);
			}
			break;
		case 4:
			if (day <= 19) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.aries);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.taurus);
			}
			break;
		case 5:
			if (day <= 20) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.taurus);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.gemini);
			}
			break;
		case 6:
			if (day <= 21) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.gemini);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.cancer);
			}
			break;
		case 7:
			if (day <= 22) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.cancer);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.leo);
			}
			break;
		case 8:
			if (day <= 22) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.leo);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.virgo);
			}
			break;
		case 9:
			if (day <= 22) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.virgo);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.libra);
			}
			break;
		case 10:
			if (day <= 23) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.libra);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.scorpio);
			}
			break;
		case 11:
			if (day <= 22) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.scorpio);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.sagittarius);
			}
			break;
		case 12:
			if (day <= 21) {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.sagittarius);
			} else {
			    tmpConstellation = ResourceHelper.getInstance().getString(R.string.capricornus);
			}
			break;
		}
		// The field is written only on this path, after a three-part date was parsed.
		constellation = tmpConstellation;
		return tmpConstellation;
	}
		
	/**
	 * 解析json生成UserInfo对象
	 * @param jobject
	 * @return
	 * @throws JSONException
	 */
	public static UserInfo parseFromJson(JSONObject jobject) throws JSONException
	{
		// A null object gives a fresh empty UserInfo, never the cached self object.
		if(jobject == null)
		{
			return new UserInfo();
		}
		int uid = 0;
		if(jobject.has("uid"))
		{
			// A missing "uid" leaves 0, which is then compared with the app's own uid.
			uid = jobject.getInt("uid");
		}
		UserInfo info = null;
		// 如果是自己就从缓存中读取
		if(uid == HSingApplication.getInstance().getUid())
		{
			// Reusing the cached self object means keys missing from this JSON keep their previous
			// values, while a new object keeps defaults. Fields read with opt* (lang,
			// countryZoneCode, falias, fGuardLv, mTagImg, mTagColor, avatar_frame, aliasUid) are
			// overwritten either way, with "" or 0 when absent.
			info = UserInfoManager.getInstance().getSelfUserInfo();
		}
		if(info == null)
		{
			info = new UserInfo();
		}
		info.uid = uid;

		if (jobject.has("mobile")) info.mobile = jobject.getString("mobile");
		if (jobject.has("sex")) info.sex = jobject.getInt("sex");
		if (jobject.has("nick")) info.nick = jobject.getString("nick");
		if (jobject.has("sign")) info.sign = jobject.getString("sign");
		if (jobject.has("birthday")) info.birthday = jobject.getString("birthday");//2012-12-23
		if (jobject.has("country")) info.country = jobject.getString("country");	// 国家码
		info.lang = jobject.optString("langStr"); // 语言
		if (jobject.has("fb_name")) info.fbName = jobject.getString("fb_name");
		// Read after "fb_name", so when both keys are present "fb_nick" wins.
		if (jobject.has("fb_nick")) info.fbName = jobject.getString("fb_nick");
		if (jobject.has("fb_avatar")) info.fbAvatar = jobject.getString("fb_avatar");
		
		if (jobject.has("zone"))
		{
			info.zone = jobject.getString("zone");
			// A JSON null is returned by getString as the text "null", which is replaced here by
			// the localized default zone.
			if (info.zone == null || info.zone.equals("null")) {
				info.zone = ResourceHelper.getInstance().getString(R.string.default_zone);
			}
		}
		info.countryZoneCode = jobject.optInt("countryZoneCode");	// 所属区域
		
		if (jobject.has("singerTitle")) info.singerTitle = jobject.getString("singerTitle");
		if (jobject.has("singerTitleLv")) info.singerTitleLv = jobject.getInt("singerTitleLv");
		if (jobject.has("singerLv")) info.singerLv = jobject.getInt("singerLv");
		if (jobject.has("singerExp")) info.singerExp = jobject.getInt("singerExp");
		if (jobject.has("richLv")) info.richLv = jobject.getInt("richLv");
		if (jobject.has("wealthValue")) info.wealthValue = jobject.getInt("wealthValue");

		if (jobject.has("flower"))
		{
			info.flowerCount = jobject.getInt("flower");
		}
		if (jobject.has("headImg"))
		{
			info.headImg = jobject.getString("headImg");
		}
		
		if (jobject.has("fansNum"))
		{
			info.fansNum = jobject.getInt("fansNum");
		}
		if (jobject.has("focusNum"))
		{
			info.focusNum = jobject.getInt("focusNum");
		}
		
        if (jobject.has("musicAmount"))
        {
        	info.musicAmount = jobject.getInt("musicAmount");;
        }
        if (jobject.has("coin"))
        {
        	info.coin = jobject.getInt("coin");
        }
        if (jobject.has("charmValue"))
        {
        	info.charmValue = jobject.getInt("charmValue");
        }
        if (jobject.has("fid"))
        {
        	info.fid = jobject.getInt("fid");
        }
        if (jobject.has("familyName")) 
        {
        	info.familyName = jobject.optString("familyName", "");
        }
        if (jobject.has("familyAvatar"))
        {
        	info.familyAvatar = jobject.getString("familyAvatar");
        }
        if (jobject.has("fatype"))
        {
        	info.familyRole = jobject.getInt("fatype");
        }
        
        info.falias = jobject.optString("falias");
        info.fGuardLv = jobject.optInt("fGuardLv");
        
        if(jobject.has("medals")){
			try{
				// Any exception is swallowed: a bad element such as in [3,"x",5] leaves a partly
				// filled array [3,0,0], and a non-array value keeps the previous recentMedals.
				JSONArray tmp = jobject.getJSONArray("medals");
				int num = tmp.length();
				info.recentMedals = new int[num];
				for(int i = 0;i < num;i ++){
					info.recentMedals[i] = tmp.getInt(i);
				}
			}catch(Exception e){
			}
		}
        
        if (jobject.has("wallet"))
        {
        	// "wallet" must be an object with an integer "balance"; otherwise the JSONException
        	// propagates out of parseFromJson.
        	JSONObject wallet = jobject.getJSONObject("wallet");
        	info.balance = wallet.getInt("balance");
        	info.msg = wallet.optString("msg");
        }
        
        if (jobject.has("myFlower"))
        {
        	info.flowerLeftCount = jobject.getInt("myFlower");
        }
        
        if (!TextUtils.isEmpty(info.birthday))
        {
        	// Runs after birthday is read, so on the cached self object a birthday kept from an
        	// earlier parse is also re-evaluated.
        	info.getConstellationByBirthday(info.birthday);
        }
        
        if (jobject.has("vipExp"))
        {
        	info.mVipExp = jobject.getInt("vipExp");
        }
        if (jobject.has("isVip"))
        {
        	info.mIsVip = jobject.getInt("isVip");
        }
        if (jobject.has("beginTime"))
        {
        	info.mVipBeginTime = jobject.getLong("beginTime");
        }
        if (jobject.has("endTime"))
        {
        	info.mVipEndTime = jobject.getLong("endTime");
        }
        if (jobject.has("vipLevel"))
        {
        	info.mVipLevel = jobject.getInt("vipLevel");
        }
        if (jobject.has("music_ticket")) {
        	// "music_ticket" must be an object containing "total", or parsing fails with
        	// JSONException.
        	info.mMusicTicketNum = jobject.getJSONObject("music_ticket").getInt("total");
        }
        if (jobject.has("identity")) {
        	info.mIdentity = jobject.getInt("identity");
        }
        
        if(jobject.has("tag"))
        {
        	info.mTag = jobject.getString("tag");
        }
        
        info.mTagImg = jobject.optString("tag_img");
        
		// 标签字体颜色
        info.mTagColor = jobject.optString("tag_font_color", "#00000000");        

        if (jobject.has("anchor"))
        {
			info.mAnchor = jobject.getInt("anchor");
        }
        if(jobject.has("isNoble")) {
        	info.isNoble = jobject.getInt("isNoble");
        }
        if (jobject.has("nb_type")) {
            info.nb_type = jobject.getInt("nb_type");
		}
        if (jobject.has("nb_etime")) {
            info.nb_etime = jobject.getLong("nb_etime");
		}
        
		// When "info_card" is absent, card_resource_url and card_font_color keep their prior
		// values.
		JSONObject cardObj = jobject.optJSONObject("info_card");
		if(cardObj != null)
		{
			info.card_resource_url = cardObj.optString("resource_url");
			info.card_font_color = cardObj.optString("font_color");
		}
		
		info.avatar_frame = jobject.optString("avatar_frame");

		info.aliasUid = jobject.optInt("aliasUid");
		
		return info;
	}
	
	/**
	 * A level of 0 or less uses the base treasure_m drawable. Otherwise the name is built from
	 * level-1, for example level 3 looks up "treasure_m_2" through ResourceLookup.
	 */
	public static int getRichLvResIdM(int level) {
        if (level <= 0) {
            return R.drawable.treasure_m;
        }
        return ResourceLookup.getDrawableId("treasure_m" + "_" + (level-1));
    }
    
    /**
     * Unlike the M and XL variants, there is no base icon here: a level of 0 or less returns
     * resource id 0.
     */
    public static int getRichLvResIdS(int level) {
        if (level <= 0) {
            return 0;
        }
        return ResourceLookup.getDrawableId("treasure_s" + "_" + (level-1));
    }
    
    /**
     * Same naming as getRichLvResIdM, with the "treasure_xl" prefix and base drawable.
     */
    public static int getRichLvResIdXL(int level) {
        if (level <= 0) {
            return R.drawable.treasure_xl;
        }
        return ResourceLookup.getDrawableId("treasure_xl" + "_" + (level-1));
    }

	/**
	 * Turns "4,7" into [4,7] without assigning recentMedals. An empty input returns null, and so
	 * does any part that is not an integer, such as "4,,7" or " 7", through the caught
	 * NumberFormatException.
	 */
	public int[] setRecentMedals(String medals){

		if (TextUtils.isEmpty(medals)) {
			return null;
		}
		try{
			String[] str_arr = medals.split(",");
			int[] tmp = new int[str_arr.length];
			for(int i = 0;i < str_arr.length;i ++){
				tmp[i] = Integer.valueOf(str_arr[i]);
			}
			return  tmp;
		}catch(NumberFormatException e){
			e.printStackTrace();
			return null;
		}catch(PatternSyntaxException  e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds ",4,7" for [4,7] and drops the leading comma to give "4,7"; a null array or an empty
	 * array both give "".
	 */
	public String getRecentMedals(){
		if(recentMedals == null){
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for(int id:recentMedals){
			buffer.append(",");
			buffer.append(id);
		}
		if(buffer.length()>0){
			buffer.deleteCharAt(0);
		}
		return buffer.toString();
	}

}
