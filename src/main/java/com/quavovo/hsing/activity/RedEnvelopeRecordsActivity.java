/*
 * Shows the signed-in user's sent red envelope records: a header with avatar, name, a count and
 * bean and coin totals, and a list of records below. onCreate binds the views, registers for event
 * type 411 and runs initData, which reads the intent extras, fills the header with zero
 * placeholders and sends a request through UserStatusRequester under a loading dialog. The 411
 * reply reaches onEvent, which clears the dialog and, on success, fills the totals and the list.
 * Tapping a row's look button rebuilds that record as a room or live packet object, chosen by
 * fromType, and opens it in a dialog.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RedEnvelopeRecordAdapter2;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.OpenRoomRedEnvelopeFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.RedEnvelopeUserRecordModel;
import com.quavovo.hsing.model.RedEnvelopeUserRecordResponse;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.room.live.dialog.LiveRedPacketOpenDialog;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.UserStatusRequester;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HeadPortraitView;

/**
 * Implements EventBus.EventListener so replies reach onEvent; the registration made in onCreate is
 * removed in onDestroy.
 */
public class RedEnvelopeRecordsActivity extends BasicActivity implements EventBus.EventListener {
    private static final String TAG = RedEnvelopeRecordsActivity.class.getSimpleName();
    private RedEnvelopeRecordAdapter2 adapter;
    /**
     * Read from the "type_from" extra, defaulting to 0; it picks both which request is sent and
     * which dialog a tapped row opens.
     */
    private int fromType;
    /**
     * Read from the "type_rid" extra, defaulting to 0; it is only sent with the request when
     * fromType is 2.
     */
    private int roomId;
    @BindView(R.id.records)
    RecyclerView mRecordsView;
    @BindView(R.id.user_head_img)
    HeadPortraitView mUserHeadImg;

    @BindView(R.id.user_name)
    TextView mUserNameTv;
    @BindView(R.id.send_gift_red_envelope)
    TextView mSendGiftRedEnvelope;
    @BindView(R.id.total_value)
    TextView mTotalValue;
    @BindView(R.id.send_num)
    TextView mSendNum;
    @BindView(R.id.bean_value)
    TextView mBeanValue;
    @BindView(R.id.gold_value)
    TextView mGoldValue;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReportUtil.reportEvent(100233);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope_records);

        ButterKnife.bind(this);

        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceProvider.getInstance().getString(R.string.red_envelope_records), clickListener);

        // 注册监听
        EventBus.getInstance().register(this, 411);

        initData();
    }

    private void showRecordResponse(RedEnvelopeUserRecordResponse data) {
        // The count is the size of the returned list, not a separate total; three records show "3"
        // followed by the number string.
        mSendNum.setText(data.getList().size() + HSingApplication.getResString(R.string.number));
        mBeanValue.setText(String.valueOf(data.getSend_bean_total()));
        mGoldValue.setText(String.valueOf(data.getSend_coin_total()));

        // This replaces rather than appends, so a repeated 411 reply shows only the latest list.
        adapter.replaceData(data.getList());
    }

    private void initData() {
        fromType = getIntent().getIntExtra("type_from", 0);
        roomId = getIntent().getIntExtra("type_rid", 0);
        showUserInfo();
        initLabels();
        // initRecordsView must run before requestRecords, because showRecordResponse uses the
        // adapter it creates.
        initRecordsView();
        requestRecords();
    }

    private void initRecordsView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecordsView.setLayoutManager(layoutManager);
        // The adapter starts with no data; rows arrive only through replaceData in
        // showRecordResponse.
        adapter = new RedEnvelopeRecordAdapter2(this, null, false);
        adapter.addChildClickListener(R.id.look, (view, model, position) -> {
            // 0: 房间红包，1/2: 直播红包
            switch (fromType) {
                case 0:
                    openRoomRedEnvelope(model);
                    break;
                case 1:
                case 2:
                    openLiveRedPacket(model);
                    break;
            }
        });
        mRecordsView.setAdapter(adapter);
        mRecordsView.setHasFixedSize(true);
    }

    private void showUserInfo() {
        UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        // With no signed-in user info the header keeps its layout defaults, but initData still
        // goes on with the rest of setup.
        if (userInfo == null) {
            Logger.logDebug(TAG, "userInfo is null.");
            return;
        }
        mUserHeadImg.setStepToFirst(true);
        mUserHeadImg.setUserInfo(userInfo);
        // TextUtils.isEmpty covers both null and "", so a user with no nick shows fbName instead.
        mUserNameTv.setText(TextUtils.isEmpty(userInfo.nick) ? userInfo.fbName : userInfo.nick);
    }

    private void initLabels() {
        mSendGiftRedEnvelope.setText(HSingApplication.getResString(R.string.send_gift_red_envelope));
        mTotalValue.setText(HSingApplication.getResString(R.string.total_value));
        // These placeholders stay if the request fails, since onEvent only fills them on success.
        mSendNum.setText("0" + HSingApplication.getResString(R.string.number));
        mBeanValue.setText("0");
        mGoldValue.setText("0");
    }

    private void requestRecords() {
        showLoadingDialog();
        // Types 0 and 1 both go to requestGiftPacketSent and pass the type itself; type 2 asks by
        // roomId instead.
        switch (fromType) {
            case 0:
            case 1:
                UserStatusRequester.getInstance().requestGiftPacketSent(fromType);
                break;
            case 2:
                UserStatusRequester.getInstance().requestRedEnvelopeSent(roomId);
        }
    }

    private void openLiveRedPacket(RedEnvelopeUserRecordModel model) {
        LiveRoomRedPacket packet = new LiveRoomRedPacket();
        packet.setId(model.getId());
        packet.setUid(model.getUid());
        packet.setType(model.getType());
        packet.setFtype(model.getFtype());
        packet.setNum(model.getNum());
        packet.setBtime(model.getBtime());
        packet.setEtime(model.getEtime());
        packet.setGptype(model.getGptype());
        // The password is set on the object returned by getPropers rather than through a setter on
        // the packet.
        packet.getPropers().setPacket_passwd(model.getPacket_passwd());

        // Sender info is filled from the signed-in user, not looked up from the record's uid.
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        LRoomUserInfo mLRoomUserInfo = new LRoomUserInfo();
        LRoomUserInfo.convertUserInfo(mLRoomUserInfo, selfUserInfo);
        packet.setUserInfo(mLRoomUserInfo);

        LiveRedPacketOpenDialog dialog = new LiveRedPacketOpenDialog();
        dialog.setRedPacket(packet, true);
        dialog.show(getSupportFragmentManager(), "LiveRedPacketOpenDialog");
    }

    private void openRoomRedEnvelope(RedEnvelopeUserRecordModel model) {
        // Unlike the live path, ftype and the packet password are not copied into this object.
        RoomRedEnvelope roomRedEnvelope = new RoomRedEnvelope();
        roomRedEnvelope.setId(model.getId());
        roomRedEnvelope.setUid(model.getUid());
        roomRedEnvelope.setType(model.getType());
        roomRedEnvelope.setNum(model.getNum());
        roomRedEnvelope.setBtime(model.getBtime());
        roomRedEnvelope.setEtime(model.getEtime());
        roomRedEnvelope.setGptype(model.getGptype());

        // 给用户信息赋值
        UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        KRoomUserInfo mKRoomUserInfo = new KRoomUserInfo();
        KRoomUserInfo.convertKroomFromUserInfo(mKRoomUserInfo, userInfo);
        roomRedEnvelope.setUserInfo(mKRoomUserInfo);

        OpenRoomRedEnvelopeFragment fragment = OpenRoomRedEnvelopeFragment.newInstanceWithOptions(roomRedEnvelope, true, true);
        fragment.show(getSupportFragmentManager(), "OpenRoomRedEnvelopeFragment");
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Other event types are ignored; the loading dialog is dismissed on both success and
        // failure, and on failure the zero placeholders remain.
        if (msg.eventType == 411) {
            dismissLoadingDialog();
            if (msg.success) {
                // The cast is unchecked, so a successful 411 message must carry a
                // RedEnvelopeUserRecordResponse.
                RedEnvelopeUserRecordResponse data = (RedEnvelopeUserRecordResponse) msg.data;
                showRecordResponse(data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消注册
        EventBus.getInstance().unregister(this);
    }
}
