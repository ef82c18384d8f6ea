/*
 * Builds the find-friends screen: entries that open user search, send a WeChat invite or open
 * Facebook invites, plus a two-page ViewPager2 holding a recommendations fragment and a nearby
 * fragment, with a MagicIndicator tab strip kept in step by forwarded page callbacks. One button,
 * changeButton, changes meaning with the page: on page 0 it reloads recommendations, on page 1 it
 * opens a filter menu whose choice goes to the nearby fragment through setDistance. Unread badges
 * come from AppPrefs, and ShareManager is created in onCreate and released in onDestroy.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.FriendsRecFragment;
import com.quavovo.hsing.fragment.NearbyFriendsFragment;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class SearchFriendActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Badge visibility is read from AppPrefs when the views are built; the Facebook badge is
	 * cleared, in view and preference, when its entry is tapped.
	 */
	private ImageView fbUnreadBadge;
	private ImageView contactUnreadBadge;

	private FriendsRecFragment recommendFragment;
	private NearbyFriendsFragment nearbyFragment;

	private ViewPager2 viewPager;
	private TextView changeButton;
	/**
	 * Created in onCreate after initViews, released and nulled in onDestroy.
	 */
	private ShareManager shareHelper;


	/**
	 * 过滤搜索的性别
	 */
	private CountdownDialog filterMenuDialog = null;

	/**
	 * The contacts entry is always hidden, though its badge is still set from preferences, and the
	 * WeChat entry is hidden when the build flavor disables WeChat sharing. changeButton must be
	 * assigned before initViewPager, whose page callback writes to it.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_contacts2)).setText(ResourceHelper
                .getInstance().getString(R.string.contacts2));
		((TextView) findViewById(R.id.tv_invite_wechat))
                .setText(ResourceHelper.getInstance().getString(
						R.string.invite_wechat));
		((TextView) findViewById(R.id.tv_Facebook)).setText(ResourceHelper.getInstance()
                .getString(R.string.Facebook));
		TextView tv = (TextView) findViewById(R.id.activity_search_friend_search);
		tv.setText(ResourceHelper.getInstance().getString(R.string.search_uid));
		tv.setOnClickListener(this);

		LinearLayout shareWx = (LinearLayout) findViewById(R.id.activity_search_friend_share_wx);
		shareWx.setOnClickListener(this);
		if(!BuildFlavor.isWechatShareEnabled()) shareWx.setVisibility(View.GONE);

		LinearLayout shareFb = (LinearLayout) findViewById(R.id.activity_search_friend_share_fb);
		shareFb.setOnClickListener(this);

		LinearLayout shareContact = (LinearLayout) findViewById(R.id.activity_search_friend_share_contact);
		shareContact.setOnClickListener(this);
		shareContact.setVisibility(View.GONE);

		changeButton = (TextView) findViewById(R.id.activity_search_friend_refresh);
		changeButton.setText(ResourceHelper.getInstance().getString(R.string.change));
		changeButton.setOnClickListener(this);

		fbUnreadBadge = (ImageView) findViewById(R.id.activity_search_friend_share_fb_unread);
		contactUnreadBadge = (ImageView) findViewById(R.id.activity_search_friend_share_contact_unread);
		setFbUnreadVisible(AppPrefs.getInstance().isShowFbRed());
		setContactUnreadVisible(AppPrefs.getInstance().isShowContactsRed());

		initViewPager();
	}
	/**
	 * The "extra_pos" extra picks the starting page; a value of 2 or more is ignored and page 0
	 * stays.
	 */
	private void initViewPager(){
		int extra_pos=getIntent().getIntExtra("extra_pos",0);

		MagicIndicator magicIndicator = findViewById(R.id.indicator);
		viewPager=findViewById(R.id.viewpager);
		// The two fragments are kept in fields so onClick can call them directly; the pager
		// adapter hands out these same instances.
		List<Fragment>fragments=new ArrayList<>(2);
		recommendFragment=new FriendsRecFragment();
		nearbyFragment=new NearbyFriendsFragment();
		fragments.add(recommendFragment);
		fragments.add(nearbyFragment);

		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdjustMode(false);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				indicator.setLineHeight(ScreenUtil.dpToPx(3));
				indicator.setLineWidth(ScreenUtil.dpToPx(15));
				indicator.setRoundRadius(ScreenUtil.dpToPx(1));
				indicator.setYOffset(ScreenUtil.dpToPx(5));

				indicator.setColors(context.getResources().getColor(R.color.accent_color));
				return indicator;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, int index) {
				ThicknessTransitionPagerTitleView commonPagerTitleView = new ThicknessTransitionPagerTitleView(context);
				// Tab 0 is titled recommend and tab 1 nearby.
				commonPagerTitleView.setText(HSingApplication.getResString(index==0?R.string.recommend:R.string.nearby));
				commonPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
				commonPagerTitleView.setPaddingRelative(UIUtil.dip2px(context, 14.0), 0, UIUtil.dip2px(context, 14.0), UIUtil.dip2px(context, 12.0));

				commonPagerTitleView.setSelectedColor(Color.parseColor("#FF2A2A2A"));
				commonPagerTitleView.setNormalColor(Color.parseColor("#FFA3A3A3"));
				// Tapping a tab moves the pager; the indicator then follows through the page
				// callback below.
				commonPagerTitleView.setOnClickListener(view -> {
					viewPager.setCurrentItem(index);
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				});
				return commonPagerTitleView;
			}
		});
		magicIndicator.setNavigator(commonNavigator);
		viewPager.setAdapter(new FragmentStateAdapter(this) {
			@Override
			public Fragment createFragment(int position) {
				return fragments.get(position);
			}

			@Override
			public int getItemCount() {
				return fragments.size();
			}
		});
		// The indicator moves only through these forwarded calls, so each ViewPager2 callback is
		// passed on to it unchanged.
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
			@Override
			public void onPageScrollStateChanged(int position) {
				super.onPageScrollStateChanged(position);
				magicIndicator.onPageScrollStateChanged(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				magicIndicator.onPageSelected(position);
				// Page 0 shows the change icon and text, page 1 the filter icon and text, matching
				// what onClick does for the current page.
				Drawable drawable = ResourcesCompat.getDrawable(getResources(), position==0?R.drawable.icn_change:R.drawable.filter, null);

				changeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						drawable, null, null, null);
				changeButton.setText(HSingApplication.getResString(position==0?R.string.change:R.string.filter_id));

			}
		});
		// Jumps without animation so the screen opens directly on the requested page.
		if(extra_pos<fragments.size()) viewPager.setCurrentItem(extra_pos,false);

	}

	/**
	 * The link is the official_url string and the thumbnail is decoded from small_logo on every
	 * call.
	 */
	private void shareWechatInvite() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = HSingApplication.getResString(R.string.official_url);

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.small_logo);
		shareHelper.shareToWeChat(
				webpage,
				ResourceHelper.getInstance().getString(
                        R.string.invite_wechat_friend_text),
				"", thumb, "webpage", 0);
	}

	private void setContactUnreadVisible(boolean visible) {
		contactUnreadBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setFbUnreadVisible(boolean visible) {
		fbUnreadBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The items list is rebuilt on each call but used only when the dialog is first created.
	 * Position 0 passes 1 to setDistance, position 1 passes 2, position 2 passes 0, and cancel at
	 * position 3 only closes the menu.
	 */
	private void showFilterMenu() {
		List<ListDialogs.ListItem> items = new ArrayList<ListDialogs.ListItem>();
		items.add(new ListDialogs.ListItem(
				ResourceHelper.getInstance().getString(R.string.search_boy),
				true,
				R.drawable.login_ic_man));
		items.add(new ListDialogs.ListItem(
				ResourceHelper.getInstance().getString(R.string.search_gril),
				true,
				R.drawable.login_ic_woman));
		items.add(new ListDialogs.ListItem(
				ResourceHelper.getInstance().getString(R.string.search_all),
				false, 0));
		items.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false,
				-1));
		if (null == filterMenuDialog) {
			filterMenuDialog = ListDialogs.showList(this, items,
					(parent, view, position, id) -> {
						if (null != filterMenuDialog) {
							filterMenuDialog.dismiss();
						}
						switch (position) {
							case 0:
								nearbyFragment.setDistance(1);
								break;
							case 1:
								nearbyFragment.setDistance(2);
								break;

							case 2:
								nearbyFragment.setDistance(0);
								break;
						}

						SensorsDataAutoTrackHelper.trackListView(parent, view,
								position);
					});
		}
		filterMenuDialog.show();
	}
	/**
	 * Each entry is matched by view id. The search entry opens SearchUserActivity2 with a fade,
	 * and the Facebook entry also clears its badge in AppPrefs so it stays hidden later. The
	 * refresh button acts on the page currently shown.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.activity_search_friend_search:
			Intent intent = new Intent(this, SearchUserActivity2.class);
			ActivityLauncher.launch(this, intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			ReportUtil.setViewClickContent(view, "找歌友-点击搜索好友");
			break;
		case R.id.activity_search_friend_share_wx:
			shareWechatInvite();

			ReportUtil.setViewClickContent(view, "找歌友-点击邀请wechat好友");
			break;
		case R.id.activity_search_friend_share_fb:
			startActivity(new Intent(this, InviteFbFriend.class));
			setFbUnreadVisible(false);
			AppPrefs.getInstance().setShowFbRed(false);
			ReportUtil.setViewClickContent(view, "找歌友-点击Facebook好友");
			break;

		case R.id.activity_search_friend_refresh:
			if(viewPager.getCurrentItem()==0){

				recommendFragment.loadRecommendations();
				ReportUtil.setViewClickContent(view, "找歌友-点击换一换");
			}else {
				showFilterMenu();
			}
			break;

		}

		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * The toolbar back title and views are set up before shareHelper exists, which is used only
	 * from clicks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);

		ToolbarHelper.setBackTitleRes(this.getToolbar(), this,
                R.string.find_friend, clickListener);
		initViews();
		shareHelper = new ShareManager(this);
	}

	/**
	 * Releases the share helper and drops the reference; the null check covers a helper never
	 * created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != shareHelper) {
			shareHelper.release();
		}
		shareHelper = null;
	}




}
