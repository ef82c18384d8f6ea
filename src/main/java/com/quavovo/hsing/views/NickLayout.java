/*
 * Shows a user's nick followed by a row of badges: clan tag or nameplate, sex, singer level and
 * title, identity, rich level, noble rank, VIP tag, room role, up to three recent medals and guard
 * medals. The child layout is inflated and its views are looked up in onFinishInflate, so the view
 * fields stay null until XML inflation completes. Composite setters such as setUserInfoAndSinger,
 * setGuardStarInfo and setTreasureGroupInfo fan out to the single-badge setters. Many setters
 * first make the shared content layout visible, and nothing in this class hides it again; each
 * badge is then shown or hidden on its own.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.CherishListBean;
import com.quavovo.hsing.room.live.bean.GuardStar;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

import java.util.Locale;

/**
 * 显示个人信息。
 */
public class NickLayout extends RelativeLayout {

	private UserNickTextView nickView; //昵称
	private LinearLayout infoLayout; // 存放所有额外信息的Layout
	private ConstraintLayout contentLayout;
	private ClanNameplateView clanNameplate; // 战队铭牌
	private ImageView sexIcon; // 性别
	private ImageView singerTitleIcon; //歌手头衔
	private ImageView singerLevelIcon; // 歌手等级
	private ImageView identityIcon; // 身份
	private ImageView richLevelIcon; // 富豪等级
	private ImageView nobleIcon; // 贵族
	/**
	 * Fixed slots, matched by index to the first three ids passed to setRecentMadel or
	 * setRecentMadelList.
	 */
	private ImageView[] recentMedalIcons = new ImageView[3]; // 佩戴时最近获得的3个勋章
	private TextView roleText; //KROOM中的角色
	private ImageView vipTagIcon;//vip图标
	private FrameLayout clanContainer; // 战队铭牌/战队标签容器
	private ClanTagView clanTag; // 战队标签
	private HSingTextXView identityText; // 身份
	private CherishNameplateView cherishNameplate;// 守护之星/珍爱团勋章/铭牌
	private ImageView guardMedalIcon; // 守护之星

	/**
	 * The only constructor takes attributes, so this view is built from XML and its children exist
	 * only after onFinishInflate runs.
	 */
	public NickLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private LinearLayout rootLayout; // 根布局
	private void initViews() {
		// Inflating with this as parent but attachToRoot false turns the layout root's layout_
		// attributes into RelativeLayout params, which addView then uses.
		rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_nick, this, false);
		addView(rootLayout);
		infoLayout = rootLayout.findViewById(R.id.ll);
		contentLayout = rootLayout.findViewById(R.id.rl);
		clanNameplate = rootLayout.findViewById(R.id.nick_clan_nameplate);
		nickView = rootLayout.findViewById(R.id.nick);
		sexIcon = rootLayout.findViewById(R.id.sex);
		singerTitleIcon = rootLayout.findViewById(R.id.singer_title);
		singerLevelIcon = rootLayout.findViewById(R.id.singer_level);
		identityIcon = rootLayout.findViewById(R.id.identity);
		richLevelIcon = rootLayout.findViewById(R.id.rich_level);
		recentMedalIcons[0] = rootLayout.findViewById(R.id.recent_medal1);
		recentMedalIcons[1] = rootLayout.findViewById(R.id.recent_medal2);
		recentMedalIcons[2] = rootLayout.findViewById(R.id.recent_medal3);
		nobleIcon = rootLayout.findViewById(R.id.iv_noble);
		roleText = rootLayout.findViewById(R.id.list_item_kroom_role_tv);
		vipTagIcon = rootLayout.findViewById(R.id.vip_tag);
		clanContainer = rootLayout.findViewById(R.id.fl_clan);
		clanTag = rootLayout.findViewById(R.id.clan_tag);
		identityText = rootLayout.findViewById(R.id.tv_identity);
		cherishNameplate = rootLayout.findViewById(R.id.cherish_nameplate_view);
		guardMedalIcon = rootLayout.findViewById(R.id.iv_guard_star_medal); // 守护之星
	}
	
	/**
	 * Only ever shows the content layout; the setters that call it rely on it never hiding
	 * anything.
	 */
	private void showInfoLayout() {
		contentLayout.setVisibility(VISIBLE);
	}

	//隐藏身份标识
	public void hideIdentityIcon(){
		identityIcon.setVisibility(View.GONE);
	}

	/**
	 * Resolves the string resource through ResourceHelper, then takes the same path as a plain
	 * text nick.
	 */
	public void setNickRes(int ResId, boolean highlight) {
		setNickText(ResourceHelper.getInstance().getString(ResId), highlight);
	}

	public void setNickText(CharSequence text, boolean highlight) {
		if (nickView == null) {
			return;
		}

		nickView.setNickText(text, highlight);
	}

	public void setNickBold() {
		// Keeps the current typeface family and adds the bold style to it.
		nickView.setTypeface(nickView.getTypeface(), Typeface.BOLD);
	}

	public void setNobleIcon(boolean isNoble,int type){
		if (!isNoble){
			nobleIcon.setVisibility(View.GONE);
			return;
		}

		nobleIcon.setVisibility(View.VISIBLE);
		showInfoLayout();// 显示包裹icon的布局

		// A type that matches no case leaves whatever image the icon had before, while the icon is
		// still made visible.
		switch (type) {
			case 100://男爵
				nobleIcon.setImageResource(R.drawable.nanjue);
				break;
			case 200://子爵
				nobleIcon.setImageResource(R.drawable.zijue);
				break;
			case 300://伯爵
				nobleIcon.setImageResource(R.drawable.bojue);
				break;
			case 400://侯爵
				nobleIcon.setImageResource(R.drawable.houjue);
				break;
			case 500://公爵
				nobleIcon.setImageResource(R.drawable.gongjue);
				break;
			case 600://皇帝
				nobleIcon.setImageResource(R.drawable.huangdi);
				break;
		}
	}

	public HSingTextXView getIdentityTextView(){
		return identityText;
	}

	public UserNickTextView getNickTextView() {
		return nickView;
	}

	public ImageView getSingerTitle() {
		return singerTitleIcon;
	}

	public void setNickNobleStyle(boolean isNoble, int type) {
		if(nickView!=null){
			nickView.setNobleLevel(isNoble,type);
		}
	}

	public void setVipTag(boolean isVip, int type){
		if (isVip){
			vipTagIcon.setVisibility(View.VISIBLE);
			// The drawable is looked up by name, so type 2 looks for a drawable named "vip2";
			// getIdentifier returns 0 when there is no such drawable, and setBackgroundResource(0)
			// removes the background.
			vipTagIcon.setBackgroundResource(
					HSingApplication.getInstance().getResources().getIdentifier("vip" + type, "drawable",
							HSingApplication.getInstance().getPackageName()));
		}else {
			vipTagIcon.setVisibility(View.GONE);
		}
	}

	public void setClan(UserInfo userInfo){
		// A null user or an fid of 0 means no clan, so the container and both of its children are
		// hidden.
		if(userInfo == null || userInfo.fid == 0){
			clanContainer.setVisibility(GONE);
			clanTag.setVisibility(GONE);
			clanNameplate.setVisibility(GONE);
			return;
		}
		clanContainer.setVisibility(VISIBLE);

		// Exactly one of the two is shown: with no alias the tag shows the formatted family name
		// in gold, otherwise the nameplate shows the guard level and alias.
		if (TextUtils.isEmpty(userInfo.getFamilyAlias())){
			clanTag.setVisibility(VISIBLE);
			clanNameplate.setVisibility(GONE);

			clanTag.setClanInfo(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_tag_s), userInfo.familyName)
					, getResources().getColor(R.color.color_ffcc22), userInfo.fid, 0);
		} else {
			clanTag.setVisibility(GONE);
			clanNameplate.setVisibility(VISIBLE);
			clanNameplate.bind(userInfo.fGuardLv, userInfo.getFamilyAlias(), userInfo.fid);
		}
	}

	public void setGuardStarInfo(GuardStar guardStar) {
		// The layout turns vertical with a 2dp top margin before the null check, so even a null
		// guardStar changes the layout.
		setVerticalLeft(ScreenUtil.dpToPx(2f));
		if (guardStar == null) {
			return;
		}
		setUserInfo(guardStar.getKnight_info());
		// An empty group name leaves the nameplate's visibility as it was before this call.
		if (!TextUtils.isEmpty(guardStar.getGroup_name())) {
			cherishNameplate.setVisibility(VISIBLE);
			cherishNameplate.bindNameplate(guardStar.getGroup_name(), guardStar.getFans_level(),
					true, guardStar.getWinner_rank(), 1);
		}
		// Guard type 1 shows the platinum medal, 2 the silver one, and any other value hides the
		// medal.
		if (guardStar.getGuard_type() == 1) {
			guardMedalIcon.setVisibility(VISIBLE);
			guardMedalIcon.setImageResource(R.drawable.ic_guard_star_medal_platinum);
		} else if (guardStar.getGuard_type() == 2) {
			guardMedalIcon.setImageResource(R.drawable.ic_guard_star_medal_silver);
			guardMedalIcon.setVisibility(VISIBLE);
		}else {
			guardMedalIcon.setVisibility(GONE);
		}
	}

	/**
	 * 设置身份（显示在名字后面的图标）
	 */
	public void setIdentity(String url) {
		if (identityIcon == null) {
			return;
		}

		// The content layout is shown even when the URL is empty and only the identity icon gets
		// hidden.
		showInfoLayout();

		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().showUrl(identityIcon, url);
			identityIcon.setVisibility(VISIBLE);
		} else {
			identityIcon.setVisibility(GONE);
		}
	}

	/**
	 * 设置nick最大长度
	 */
	public void setMaxEms(int maxEms) {
		if (nickView != null) {
			nickView.setMaxEms(maxEms);
		}
	}
	public void setMaxWidth(int maxWidth) {
		if (nickView != null) {
			nickView.setMaxWidth(maxWidth);
		}
	}
	public void setNick(String nick) {
		if (nickView != null) {
			nickView.setText(nick);
		}
	}
	
		
	public void setRecentMadel(int... ids) {
		if (recentMedalIcons == null) {
			return;
		}

		showInfoLayout();

		String url;
		// Always walks three slots: for ids {12} slot 0 loads medalImageHost + "12/middle.png" and
		// slots 1 and 2 are hidden; a 0 id also hides its slot.
		for (int i = 0; i < 3; i++) {
			if (ids != null && i < ids.length && ids[i] != 0) {
				if (i < recentMedalIcons.length && recentMedalIcons[i] != null) {
					recentMedalIcons[i].setVisibility(VISIBLE);
					url = UrlConfig.medalImageHost + ids[i] + "/middle.png";
					ImageLoader.getInstance().showUrl(recentMedalIcons[i], url);
				}
			} else {
				recentMedalIcons[i].setVisibility(GONE);
			}
		}
	}

	/**
	 * Same slot logic as setRecentMadel, taking a plain array instead of varargs.
	 */
	public void setRecentMadelList(int[] ids) {
		if (recentMedalIcons == null) {
			return;
		}

		showInfoLayout();

		String url;
		for (int i = 0; i < 3; i++) {
			if (ids != null && i < ids.length && ids[i] != 0) {
				if (i < recentMedalIcons.length && recentMedalIcons[i] != null) {
					recentMedalIcons[i].setVisibility(VISIBLE);
					url = UrlConfig.medalImageHost + ids[i] + "/middle.png";
					ImageLoader.getInstance().showUrl(recentMedalIcons[i], url);
				}
			} else {
				recentMedalIcons[i].setVisibility(GONE);
			}
		}
	}

	public void setRichLv(int richLevel) {
		// Returns at once unless UrlConfig.isNotHsing() is true, leaving the rich level icon as it
		// was.
		if (!UrlConfig.isNotHsing()) {
			return;
		}
		
		if (richLevelIcon == null) {
			return;
		}
		
		// Level 0 hides the icon; for any other level, a resource id of 0 from
		// UserInfo.getRichLvResIdS clears the background while the icon stays visible.
		if (richLevel == 0) {
			richLevelIcon.setVisibility(GONE);
			return;
		}

		contentLayout.setVisibility(VISIBLE);

		richLevelIcon.setVisibility(VISIBLE);
		int resId = UserInfo.getRichLvResIdS(richLevel);
		if(resId == 0){
			richLevelIcon.setBackground(null);
		}else{
			richLevelIcon.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置kroom中用户角色
	 */
	public void setRole(int role) {
		// The content layout is shown even when the role maps to no label and the role text gets
		// hidden.
		showInfoLayout();

		switch (role){
			case 500:// 房主
				roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_owner));
				roleText.setBackgroundResource(R.drawable.shape_round_kroom_owner);
				roleText.setVisibility(VISIBLE);
				break;
			case 400:// 管理员
				roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_admin));
				roleText.setBackgroundResource(R.drawable.shape_round_kroom_admin);
				roleText.setVisibility(VISIBLE);
				break;
			case 300:// Vip
				roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_vip));
				roleText.setBackgroundResource(R.drawable.shape_round_kroom_vip);
				roleText.setVisibility(VISIBLE);
				break;
			default:
				roleText.setVisibility(GONE);
		}
	}
	
	public void setSex(int sex) {
		if (sexIcon == null) {
			return;
		}

		showInfoLayout();
		
		sexIcon.setVisibility(VISIBLE);
		// Only 0 selects the male icon; every other value selects the female one.
		sexIcon.setBackgroundResource(sex == 0 ? R.drawable.ic_man_42
				: R.drawable.ic_woman_42);
	}

	public void setSingerLevel(int singerLevel) {
		if (singerLevelIcon == null) {
			return;
		}
		
		showInfoLayout();
		
		singerLevelIcon.setVisibility(VISIBLE);
		// The drawable name is "song_friends_o" plus the result of PageCountUtil.getPageCount; a
		// name with no drawable gives id 0, which clears the background.
		singerLevelIcon.setBackgroundResource(HSingApplication.getInstance().getResources()
        		.getIdentifier("song_friends_o" + PageCountUtil.getPageCount(singerLevel), "drawable",
        				HSingApplication.getInstance().getPackageName()));
	}
    
	public void setSingerTitle(int titleLv) {
		if (singerTitleIcon == null) {
			return;
		}
		showInfoLayout();
		
		singerTitleIcon.setVisibility(VISIBLE);
		// The drawable name is built from the raw title level, so titleLv 5 looks for
		// "song_friends_5".
		singerTitleIcon.setBackgroundResource(HSingApplication.getInstance().getResources()
        		.getIdentifier("song_friends_" + titleLv, "drawable",
        				HSingApplication.getInstance().getPackageName()));
	}

	public void setTreasureGroupInfo(CherishListBean info) {
		setVerticalLeft(ScreenUtil.dpToPx(2f));
		// info itself must be non-null, while a null user inside it is skipped by
		// setUserInfoAndSinger.
		setUserInfoAndSinger(info.getUser_info());
		switch (info.getGuard_type()) {
			case 1:
				guardMedalIcon.setVisibility(VISIBLE);
				guardMedalIcon.setImageResource(R.drawable.ic_guard_star_medal_platinum);
				break;
			case 2:
				guardMedalIcon.setVisibility(VISIBLE);
				guardMedalIcon.setImageResource(R.drawable.ic_guard_star_medal_silver);
				break;
			default:
				guardMedalIcon.setVisibility(GONE);
				break;
		}
		// As in setGuardStarInfo, an empty group name leaves the nameplate's visibility unchanged.
		if (!TextUtils.isEmpty(info.getGroup_name())) {
			cherishNameplate.setVisibility(VISIBLE);
			cherishNameplate.bindNameplate(info.getGroup_name(), info.getLevel(),
					true,  info.getWinner_rank(),1);
		}
	}

	public void setTvColor(KRoomUserInfo data) {
		setNick(data.getName());
        // Unlike setUserInfo, a non-VIP nick always gets font_black here and ignores the nick
        // view's default color.
        if(data.isVip()){
            getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
        }else{
            getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.font_black));
        }
        // Integer.valueOf parses the noble type string and throws NumberFormatException if it is
        // not a decimal integer.
        setNickNobleStyle(data.getPropers().getIs_noble(),Integer.valueOf(data.getPropers().getNb_type()));
	}

	public void setUserInfo(UserInfo userInfo) {
		setNick(userInfo.nick);

        if(userInfo.isVip()){
            getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
        }else{
        	int defaultColor = getNickTextView().getDefaultColor();
        	// A default color of 0 is taken to mean none was set, so it falls back to font_black.
        	if (defaultColor != 0){
				getNickTextView().setTextColor(defaultColor);
			} else {
				getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.font_black));
			}
        }

        // Styles the nick for the noble rank, then shows the noble icon and the identity icon;
        // setIdentity also makes the content layout visible.
        setNickNobleStyle(userInfo.isNoble(), userInfo.nb_type);
		setNobleIcon(userInfo.isNoble(),userInfo.nb_type);
		setIdentity(userInfo.mTagImg);
	}

	public void setUserInfoAndSinger(UserInfo userInfo) {
		// A null user changes nothing, so the badges keep what they showed before.
		if (userInfo == null) {
			return;
		}


		setUserInfo(userInfo);
		setSingerLevel(userInfo.singerLv);
		setSingerTitle(userInfo.singerTitleLv);
		setRecentMadel(userInfo.recentMedals);
		setRichLv(userInfo.richLv);
	}

	/** Lays the row out again after its nick and icons changed (a recycled list row). */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void setUserSpaceIdentity(UserInfo userInfo){
		// An identity of 0 hides the identity text; any other value shows the prefix followed by
		// the tag.
		if (userInfo.mIdentity != 0) {
			identityText.setVisibility(VISIBLE);
			identityText.setText(ResourceHelper.getInstance().getString(R.string.identity_prefix) + userInfo.mTag);
			if (!TextUtils.isEmpty(userInfo.mTagColor)) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse;
				// an empty color keeps the text's previous color.
				identityText.setTextColor(Color.parseColor(userInfo.mTagColor));
			}
			// The tag image loads asynchronously and is set as a start drawable sized
			// UrlConfig.defaultMarginDp pixels on each side; onStart and onLoadError do nothing,
			// so on failure the previous drawable stays.
			ImageLoader.getInstance().loadUrl(userInfo.mTagImg, new ImageStrategy.UrlCallback() {
				@Override
				public void onStart(String url) {

				}

				@Override
				public void onLoadError(String url) {

				}

				@Override
				public void onSuccess(Bitmap bitmap, String url) {
					BitmapDrawable bd = new BitmapDrawable(HSingApplication.getInstance().getResources(), bitmap);
					bd.setBounds(0, 0, UrlConfig.defaultMarginDp, UrlConfig.defaultMarginDp);
					identityText.setCompoundDrawablesRelative(bd, null, null, null);
				}
			});
		} else {
			identityText.setVisibility(GONE);
		}

	}


	public void setVertical(int topMargin) {
		// Edits the existing LayoutParams objects in place rather than setting new ones.
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
		// With no weight and no left margin the info layout wraps the nick instead of sharing the
		// row width.
		infoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		infoParams.leftMargin = 0;
		infoParams.weight = 0f;
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		// This top margin becomes the gap between the nick line and the badge line below it.
		contentParams.topMargin = topMargin;
		contentParams.setMarginStart(0);


	}

	public void setVerticalLeft(int topMargin) {
		// Aligns the stacked lines to the start edge, then stacks them vertically.
		rootLayout.setGravity(Gravity.START);
		setVertical(topMargin);
	}

	/**
	 *  设置名字颜色
	 */
	public void setTvColor(UserInfo data) {
		setNick(data.nick);
		if(data.isVip()){
			getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.red));
		}else{
			getNickTextView().setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.font_black));
		}

		// Applies the noble nick style only; unlike setUserInfo it does not touch the noble or
		// identity icons.
		setNickNobleStyle(data.isNoble(), data.nb_type);
	}

	public void setNobleTag(boolean isNoble, int type) {
		setNobleIcon(isNoble, type);
	}
}
