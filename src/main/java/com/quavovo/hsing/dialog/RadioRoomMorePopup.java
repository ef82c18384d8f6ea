/*
 * Shows a popup grid of room actions whose contents depend on the viewer's role in the current
 * radio room. refreshMenu reads the live type, the owner and the anchor flag from RoomRouter and
 * picks a roomMode. buildItems then fills the shared items list that MoreItemAdapter draws, and
 * null entries become blank cells that can't be tapped. Each cell carries its action id as a tag,
 * so a tap goes through onClick to onMenuAction. That method acts at once, opens another dialog
 * through KRoomDialogManager, or sets a pending flag that onDismiss turns into a panel after the
 * popup has closed. The list starts empty, so refreshMenu must run before showing, and setCallback
 * must be called before the share action is used.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;
import JNI.pack.RoomRouter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

public class RadioRoomMorePopup extends BasePopupWindow implements View.OnClickListener {

	// Menu item ids, dispatched by onMenuAction
	private static final int ACTION_NOTICE = 0;
	private static final int ACTION_LOCK = 1;
	private static final int ACTION_BAN_POST = 2;
	private static final int ACTION_MUTE = 3;
	private static final int ACTION_SET_SINGER = 5;
	private static final int ACTION_SHARE = 6;
	private static final int ACTION_MODE = 8;
	private static final int ACTION_RENAME = 9;
	private static final int ACTION_COUNTRY = 10;
	private static final int ACTION_ROOM_TYPE = 11;

	private GridView gridView;
	private UserInfoCallback callback;
	private MoreItemAdapter adapter;

	private ArrayList<MenuItem2> items;
	private KRoomDialogManager roomManager;
	/**
	 * Set by the notice and rename actions just before dismiss; onDismiss reads and clears them to
	 * open the matching panel once the popup is gone.
	 */
	private boolean noticePending, renamePending;

	private Context context2;

	/**
	 * 0 = plain listener, 1 = owner of a live type 4 room, 2 = owner of a live type 5 room, 3 =
	 * anchor in a live type 5 room; set by refreshMenu and read by buildItems to pick the column
	 * count and items.
	 */
	private int roomMode;

	/**
	 * Local copy of the mute state, used to choose the mute item's icon and label; seeded from
	 * VoiceEngine.isRunning() and kept in step by setMuted.
	 */
	private boolean muted;

	public RadioRoomMorePopup(Context context) {
		super(context);

		context2 = context;
		muted = VoiceEngine.getInstance().isRunning();

		setContentView(LayoutInflater.from(context).inflate(
				R.layout.pop_kroom_radio_more, null));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.pop_style);
		setDimBackground(false);

		initViews();
		initListeners();
	}

	private void initViews() {
		roomManager = KRoomDialogManager.getInstance();
		items = new ArrayList<MenuItem2>();
		adapter = new MoreItemAdapter();
		gridView = (GridView) getContentView().findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setVerticalSpacing(ScreenUtil.dpToPx(17.33f));
	}

	/**
	 * Rebuilds items for the current roomMode. hasUser (the viewer holds the mic) gates only the
	 * mode item in case 2, and roomInfo is read for the country and room-type items in cases 1 and
	 * 2.
	 */
	private void buildItems(boolean hasUser, KRoomInfo roomInfo) {
		switch (roomMode) {
		case 0:// neither owner nor anchor
			gridView.setNumColumns(3);
			items.clear();
			// Three columns with a null on each side put the single real item in the middle cell.
			items.add(null);
			if (muted) {
				items.add(new MenuItem2(ACTION_MUTE,
						R.drawable.voice_tc_jinyin2, R.string.mute_cancel));
			} else {
				items.add(new MenuItem2(ACTION_MUTE,
						R.drawable.voice_tc_jinyin, R.string.mute));
			}
			items.add(null);
			break;
		case 1:// owner, live type 4
			gridView.setNumColumns(5);
			items.clear();
			MenuItem2 item = new MenuItem2(ACTION_NOTICE,
					R.drawable.voice_tc_gonggao, R.string.kroom_notice);
			items.add(item);
			item = new MenuItem2(ACTION_LOCK,
					R.drawable.voice_tc_fengsuo, R.string.lock);
			items.add(item);

			item = new MenuItem2(ACTION_BAN_POST,
					R.drawable.voice_tc_jinyan, R.string.ban_to_post);
			items.add(item);
			KRoomUserInfo mic = KRoomHandler.getInstance().getMicUser();
			// When the viewer is the mic user, share takes this cell; otherwise the mute item
			// offers the action that flips the current state.
			if (mic != null && mic.getUid() == RoomRouter.getMyUid()) {
				item = new MenuItem2(ACTION_SHARE,
						R.drawable.voice_tc_fenxiang, R.string.share);
			} else {
				if (muted) {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin2, R.string.mute_cancel);
				} else {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin, R.string.mute);
				}
			}
			items.add(item);

			// The mode item appears only while someone holds the mic; its label shows the current
			// mode, and tapping it asks to switch to the other one.
			if (KRoomHandler.getInstance().getMicUser() != null) {
				item = KRoomHandler.getInstance().isSingleMode()
						? new MenuItem2(ACTION_MODE,
								R.drawable.mode_single,
								R.string.mode_single)
						: new MenuItem2(ACTION_MODE,
								R.drawable.mode_multiple,
								R.string.mode_multiple);
				items.add(item);
			}

			item = new MenuItem2(ACTION_RENAME,
					R.drawable.mode_change_name, R.string.radio_room_name);
			items.add(item);
			// Country toggle only for the Gosing flavor and a viewer with a nonzero country zone;
			// the label offers the opposite of the room's current hidden_country setting.
			if (BuildFlavor.isGosing()
					&& UserInfoManager.getInstance().getSelfUserInfo().countryZoneCode != 0) {
				item = roomInfo.getPropers().getHidden_country() ? new MenuItem2(
						ACTION_COUNTRY,
						R.drawable.voice_tc_guoji_off, R.string.show_country)
						: new MenuItem2(ACTION_COUNTRY,
								R.drawable.voice_tc_guoji_on,
								R.string.hide_country);
				items.add(item);
			}

			// Type 2 is shown as a private room with the formatted password as subtitle; any other
			// type is shown as public.
			item = roomInfo.getType() == 2 ? new MenuItem2(
					ACTION_ROOM_TYPE,
					R.drawable.radio_room_private,
					R.string.room_private,
					String.format(Locale.US, HSingApplication.getResString(R.string.room_password_s),
							roomInfo.getPasswd())) : new MenuItem2(
					ACTION_ROOM_TYPE, R.drawable.radio_room_public,
					R.string.room_public);
			items.add(item);
			break;
		case 2:// owner, live type 5
			gridView.setNumColumns(5);
			items.clear();
			item = new MenuItem2(ACTION_NOTICE,
					R.drawable.voice_tc_gonggao, R.string.kroom_notice);
			items.add(item);
			item = new MenuItem2(ACTION_LOCK,
					R.drawable.voice_tc_fengsuo, R.string.lock);
			items.add(item);

			item = new MenuItem2(ACTION_BAN_POST,
					R.drawable.voice_tc_jinyan, R.string.ban_to_post);
			items.add(item);
			mic = KRoomHandler.getInstance().getMicUser();
			if (mic != null && mic.getUid() == RoomRouter.getMyUid()) {
				item = new MenuItem2(ACTION_SHARE,
						R.drawable.voice_tc_fenxiang, R.string.share);
			} else {
				if (muted) {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin2, R.string.mute_cancel);
				} else {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin, R.string.mute);
				}
			}
			items.add(item);
            // Set-singer is offered only in the type 5 owner menu.
            item = new MenuItem2(ACTION_SET_SINGER, R.drawable.voice_tc_shezhi, R.string.set_singer);
            items.add(item);
			// Unlike case 1, the mode item here also needs the viewer to be the mic user.
			if (KRoomHandler.getInstance().getMicUser() != null && hasUser) {
				item = KRoomHandler.getInstance().isSingleMode()
						? new MenuItem2(ACTION_MODE,
								R.drawable.mode_single,
								R.string.mode_single)
						: new MenuItem2(ACTION_MODE,
								R.drawable.mode_multiple,
								R.string.mode_multiple);
				items.add(item);
			}

			item = new MenuItem2(ACTION_RENAME,
					R.drawable.mode_change_name, R.string.radio_room_name);
			items.add(item);
			if (BuildFlavor.isGosing()
					&& UserInfoManager.getInstance().getSelfUserInfo().countryZoneCode != 0) {
				item = roomInfo.getPropers().getHidden_country() ? new MenuItem2(
						ACTION_COUNTRY,
						R.drawable.voice_tc_guoji_off, R.string.show_country)
						: new MenuItem2(ACTION_COUNTRY,
								R.drawable.voice_tc_guoji_on,
								R.string.hide_country);
				items.add(item);
			}
			item = roomInfo.getType() == 2 ? new MenuItem2(
					ACTION_ROOM_TYPE,
					R.drawable.radio_room_private,
					R.string.room_private,
					String.format(Locale.US, HSingApplication.getResString(R.string.room_password_s),
							roomInfo.getPasswd())) : new MenuItem2(
					ACTION_ROOM_TYPE, R.drawable.radio_room_public,
					R.string.room_public);
			items.add(item);
			break;
		case 3:// room anchor
			gridView.setNumColumns(3);
			items.clear();
			items.add(null);
			mic = KRoomHandler.getInstance().getMicUser();
			if (mic != null && mic.getUid() == RoomRouter.getMyUid()) {
				item = new MenuItem2(ACTION_SHARE,
						R.drawable.voice_tc_fenxiang, R.string.share);
			} else {
				if (muted) {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin2, R.string.mute_cancel);
				} else {
					item = new MenuItem2(ACTION_MUTE,
							R.drawable.voice_tc_jinyin, R.string.mute);
				}
			}
			items.add(item);
			items.add(null);
			break;
		}
	}

	/**
	 * Asks for confirmation before changing the room type. A null password means switching to
	 * public (type 1 with an empty password); otherwise the room goes private (type 2) with the
	 * password shown in the title. The dialog closes only through its button, confirming also
	 * dismisses this popup, and a false result from changeRoomType shows a network-failure toast.
	 */
	private void showPasswordDialog(String password) {
		ConfirmDialog dialog = new ConfirmDialog(context2);
		dialog.setGravity(Gravity.CENTER);
		if (password == null) {
			dialog.setTitle(ResourceHelper.getInstance().getString(R.string.room_public_hint));
		} else {
			dialog.setTitle(String.format(Locale.US,
					ResourceHelper.getInstance().getString(R.string.room_private_hint_s),
							password));
		}
		dialog.build();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new DialogButtonListener() {
			@Override
			public void onButtonClick(DialogHandle handle, int which) {
				handle.cancel();
				dismiss();
				if (password == null) {
					if (!RoomRouter.changeRoomType(1, "")) {
						Toast.makeText(
								context2,
								ResourceHelper.getInstance().getString(R.string.hsing_net_fail),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!RoomRouter.changeRoomType(2, password)) {
						Toast.makeText(
								context2,
								ResourceHelper.getInstance().getString(R.string.hsing_net_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		v.getId();
		// The action id comes from the tag getView stored under the item layout id; placeholder
		// cells have their listener removed, so they never reach here.
		onMenuAction((Integer) v
				.getTag(R.layout.grid_item_kroom_radio_more));
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Notice and rename open their panels only here, after the popup is gone; clearing the
		// flag keeps a later dismiss from opening them again.
		if (noticePending) {
			noticePending = false;
			roomManager.showMicPanel(getContentView());
		}

		if (renamePending) {
			renamePending = false;
			roomManager.showMicPanelAt(getContentView());
		}

	}

	/**
	 * Runs one menu action by id, and unknown ids do nothing. Every action except mute and room
	 * type dismisses the popup here; mute leaves it open so the toggled item redraws in place.
	 */
	public void onMenuAction(int id) {
		switch (id) {
		case ACTION_NOTICE:
			noticePending = true;
			dismiss();
			break;

		case ACTION_LOCK:
			roomManager.showMicDialog(true);
			dismiss();
			break;

		case ACTION_BAN_POST:
			roomManager.showMicDialog(false);
			dismiss();
			break;

		case ACTION_MUTE:
			// The menu changes only if VoiceEngine accepts the new state; the report fires
			// whenever muting was requested, whether or not it succeeded.
			boolean oldMuted = muted;
			boolean mute = !muted;
			if (VoiceEngine.getInstance().setMuted(mute)) {
				setMuted(mute);
			}
			if (!oldMuted) {
				ReportUtil.reportType("radio_update_mute", "");
			}
			break;

		case ACTION_SET_SINGER:
			roomManager.showRoomSetting();
			dismiss();
			break;

		case ACTION_MODE:
			// Requests the opposite of the current mode.
			roomManager.showRadioModeDialog(!KRoomHandler.getInstance().isSingleMode());
			dismiss();
			break;

		case ACTION_RENAME:
			renamePending = true;
			dismiss();
			break;

		case ACTION_COUNTRY:
			// Reads fresh room info rather than the copy used to build the menu, and sends 1 to
			// hide the country when it is shown, 0 to show it when hidden.
			boolean countryHidden = RoomRouter.getRoomInfo().getPropers()
					.getHidden_country();

			RoomRouter.hiddenCountry(!countryHidden ? 1 : 0);
			dismiss();
			break;

		case ACTION_ROOM_TYPE:
			// A private room is offered a switch to public; a public room first gets a new
			// password.
			if (RoomRouter.getRoomInfo().getType() == 2) {
				showPasswordDialog(null);
			} else {
				// Four separate digits from 0 to 9; for example draws 0, 4, 7, 2 give "0472".
				// Leading zeros are kept because the result is a string, giving 10000 possible
				// codes.
				SecureRandom r = new SecureRandom();
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<4;i++)
				{
					sb.append(r.nextInt(10));
				}
				String password = sb.toString();
                showPasswordDialog(password);
			}
			break;
		case ACTION_SHARE:
			// Hands sharing to the callback's owner, so setCallback must have been called first.
			callback.onUserSelected(R.id.kroom_radio_share, null);
			dismiss();
			break;

		}
	}

	public void setCallback(UserInfoCallback callback) {
		this.callback = callback;
	}

	/**
	 * Recomputes roomMode and the items from the current room state; call it before showing the
	 * popup and whenever the role or the mic user changes. For a live type other than 4 or 5,
	 * roomMode keeps its previous value, which starts at 0.
	 */
	public void refreshMenu() {
		KRoomUserInfo mic = KRoomHandler.getInstance().getMicUser();
		boolean hasUser = mic != null && mic.getUid() == RoomRouter.getMyUid();
		KRoomInfo roomInfo = RoomRouter.getRoomInfo();
		// selfInfo is consulted only for a non-owner of a type 5 room, to check the anchor flag.
		KRoomUserInfo selfInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
		switch (roomInfo.getPropers().getLive_type()) {
		case 4:
			if (roomInfo.getOwner() == RoomRouter.getMyUid()) {
				roomMode = 1;
			} else {
				roomMode = 0;
			}
			break;
		case 5:
			if (roomInfo.getOwner() == RoomRouter.getMyUid()) {
				roomMode = 2;
			} else {
				if (selfInfo.getPropers().getRoom_anchor() == 1) {
					roomMode = 3;
				} else {
					roomMode = 0;
				}
			}
			break;
		}

		buildItems(hasUser, roomInfo);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores the new mute flag and swaps the first mute item for one with the matching icon and
	 * label. An unchanged value returns at once, and a menu with no mute item (share shown
	 * instead, for example) only keeps the new flag.
	 */
	public void setMuted(boolean muted) {
		if (this.muted == muted)
			return;
		this.muted = muted;

		MenuItem2 item = null;
		int position = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 candidate = items.get(i);
			if (candidate == null)
				continue;
			if (candidate.id == ACTION_MUTE) {
				item = candidate;
				position = i;
				break;
			}
		}

		if (item == null)
			return;

		if (muted) {
			item = new MenuItem2(ACTION_MUTE,
					R.drawable.voice_tc_jinyin2, R.string.mute_cancel);
		} else {
			item = new MenuItem2(ACTION_MUTE,
					R.drawable.voice_tc_jinyin, R.string.mute);
		}

		// Replacing at the same index keeps the grid order unchanged.
		items.remove(position);
		items.add(position, item);

		adapter.notifyDataSetChanged();
	}

	/**
	 * One grid entry: the action id for onMenuAction, icon and label resources, and optional
	 * subtitle text such as the room password.
	 */
	public static final class MenuItem2 {
		public int id;
		public int iconRes;
		public int labelRes;
		public String extraText;

		public MenuItem2(int id, int iconRes, int labelRes) {
			this.id = id;
			this.iconRes = iconRes;
			this.labelRes = labelRes;
		}

		public MenuItem2(int id, int iconRes, int labelRes, String extra) {
			this(id, iconRes, labelRes);
			this.extraText = extra;
		}
	}

	/**
	 * Draws items into the grid and reuses recycled cells through ViewHolder.
	 */
	private final class MoreItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MenuItem2 getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(
						R.layout.grid_item_kroom_radio_more, parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.grid_item_kroom_radio_more_iv);
				holder.title = (TextView) convertView
						.findViewById(R.id.grid_item_kroom_radio_more_tv);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.grid_item_kroom_radio_more_tv2);
				convertView.setTag(holder);

				// Cell width is the screen width minus two gaps, split across the columns. With a
				// 1080 px screen and a 34 px gap, five columns give (1080 - 68) / 5 = 202 px. It
				// is set only when a cell is inflated, so a recycled cell keeps the width it got
				// then.
				ViewGroup.LayoutParams lp = convertView.getLayoutParams();
				int gap = ScreenUtil.dpToPx(11.33f);
				lp.width = (ScreenUtil.getScreenWidth() - 2 * gap)
						/ gridView.getNumColumns();
				convertView.setLayoutParams(lp);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MenuItem2 item = getItem(position);
			if (item != null) {
				holder.icon.setBackgroundResource(item.iconRes);
				holder.title.setText(item.labelRes);
				if (item.extraText != null) {
					holder.subtitle.setText(item.extraText);
				} else {
					holder.subtitle.setText("");
				}
				convertView.setOnClickListener(RadioRoomMorePopup.this);
				// Stored under a separate key so it doesn't overwrite the ViewHolder held in the
				// default tag.
				convertView.setTag(R.layout.grid_item_kroom_radio_more,
						item.id);
			} else {
				// Null placeholders draw empty and lose any click listener left over from
				// recycling.
				holder.icon.setBackground(null);
				holder.title.setText("");
				holder.subtitle.setText("");
				convertView.setOnClickListener(null);
			}
			return convertView;
		}

		private final class ViewHolder {
			private ImageView icon;
			private TextView title;
			private TextView subtitle;
		}
	}

	private void initListeners() {
	}
	
}
