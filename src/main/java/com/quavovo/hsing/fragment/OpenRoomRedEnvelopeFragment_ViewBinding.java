/*
 * Binds the red-envelope dialog's views into the fragment's fields and sends clicks on eight of
 * them to the fragment's single onViewClicked handler. The constructor looks up each view by ID
 * under the given root, casts it where the field needs a specific type, and keeps its own
 * reference to every clickable view. unbind later nulls the fragment's fields and detaches those
 * listeners. A second unbind call does nothing, because the first one clears target.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.RoundImageView1;

/**
 * 打开房间红包弹窗（OpenRoomRedEnvelopeFragment）View 绑定类
 */
public class OpenRoomRedEnvelopeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind, and unbind uses that null to detect
     * a repeat call.
     */
    private OpenRoomRedEnvelopeFragment target;

    /**
     * The binding keeps its own references to the clickable views because unbind must remove their
     * listeners. The inner-cancel view has no field on the fragment, so this binding is the only
     * place that holds it.
     */
    private View viewOpen;
    private View viewReceiveHongbao;
    private View viewPaid;
    private View viewViewDetails;
    private View viewCancel;
    private View viewGoldBeansTasks;
    private View viewReceivePaidBg;
    private View viewInnerCancel;

    /**
     * 构造方法 - 绑定红包 Fragment 和视图
     *
     * @param target Fragment
     * @param source 根视图（红包弹窗根布局）
     */
    public OpenRoomRedEnvelopeFragment_ViewBinding(final OpenRoomRedEnvelopeFragment target, View source) {
        // Stored before the lookups so that unbind can reach the fragment later.
        this.target = target;

        // 红包来源标题
        target.mTitleFromTv = Utils.findRequiredViewAsType(source, R.id.title_from, "field 'mTitleFromTv'", TextView.class);
        // 用户头像
        target.mHeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'mHeadImg'", RoundImageView1.class);
        // 稍后领取
        target.mLaterTv = Utils.findRequiredViewAsType(source, R.id.later, "field 'mLaterTv'", TextView.class);
        // 打开红包
        View viewOpen = Utils.findRequiredView(source, R.id.open, "field 'mOpenTv' and method 'onViewClicked'");
        // findRequiredView fails with an exception if the ID is absent from the layout, and
        // castView fails if the view is not a TextView. The quoted description string appears only
        // in that error message.
        target.mOpenTv = Utils.castView(viewOpen, R.id.open, "field 'mOpenTv'", TextView.class);
        this.viewOpen = viewOpen;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
        // click is still being handled, so rapid double taps do not fire onViewClicked twice.
        viewOpen.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All eight listeners call the same method with the clicked view, so the fragment
                // must tell them apart by the view's ID.
                target.onViewClicked(p0);
            }
        });
        // 领取红包
        View viewReceiveHongbao = Utils.findRequiredView(source, R.id.receive_hongbao, "field 'mReceiveHongbaoTv' and method 'onViewClicked'");
        target.mReceiveHongbaoTv = Utils.castView(viewReceiveHongbao, R.id.receive_hongbao, "field 'mReceiveHongbaoTv'", TextView.class);
        this.viewReceiveHongbao = viewReceiveHongbao;
        viewReceiveHongbao.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 红包已领取
        View viewPaid = Utils.findRequiredView(source, R.id.paid, "field 'mPaidTv' and method 'onViewClicked'");
        target.mPaidTv = Utils.castView(viewPaid, R.id.paid, "field 'mPaidTv'", TextView.class);
        this.viewPaid = viewPaid;
        viewPaid.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 查看详情
        View viewViewDetails = Utils.findRequiredView(source, R.id.view_details, "field 'mViewDetailsTv' and method 'onViewClicked'");
        target.mViewDetailsTv = Utils.castView(viewViewDetails, R.id.view_details, "field 'mViewDetailsTv'", TextView.class);
        this.viewViewDetails = viewViewDetails;
        viewViewDetails.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 红包容器
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ConstraintLayout.class);
        // 关闭按钮
        View viewCancel = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
        // The close control is an ImageView, unlike the other clickable TextViews, so the cast
        // here checks a different type.
        target.mCancel = Utils.castView(viewCancel, R.id.cancel, "field 'mCancel'", ImageView.class);
        this.viewCancel = viewCancel;
        viewCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // 内部分组
        target.mGroupInner = Utils.findRequiredViewAsType(source, R.id.group_inner, "field 'mGroupInner'", Group.class);
        // 内部标题来源
        target.mInnerTitleFromTv = Utils.findRequiredViewAsType(source, R.id.inner_title_from, "field 'mInnerTitleFromTv'", TextView.class);
        // 内部金币数量
        target.mInnerGoldNumTv = Utils.findRequiredViewAsType(source, R.id.inner_gold_num, "field 'mInnerGoldNumTv'", TextView.class);
        // 内部状态
        target.mInnerStatusTv = Utils.findRequiredViewAsType(source, R.id.inner_status, "field 'mInnerStatusTv'", TextView.class);
        // 内部信息
        target.mInnerInfoTv = Utils.findRequiredViewAsType(source, R.id.inner_info, "field 'mInnerInfoTv'", TextView.class);
        // 内部详情列表
        target.mDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.inner_detail_recycler_view, "field 'mDetailRecyclerView'", RecyclerView.class);
        // 内部提示
        target.mInnerTipsTv = Utils.findRequiredViewAsType(source, R.id.inner_tips, "field 'mInnerTipsTv'", TextView.class);
        // 内部过期推荐
        target.mInnerExpireRecommendTv = Utils.findRequiredViewAsType(source, R.id.inner_expire_recommend, "field 'mInnerExpireRecommendTv'", TextView.class);
        // 内部金币图标
        target.mInnerGoldIcon = Utils.findRequiredViewAsType(source, R.id.inner_gold_icon, "field 'mInnerGoldIcon'", ImageView.class);
        // 金豆任务
        View viewGoldBeansTasks = Utils.findRequiredView(source, R.id.gold_beans_tasks, "field 'mGoldBeansTasksTv' and method 'onViewClicked'");
        target.mGoldBeansTasksTv = Utils.castView(viewGoldBeansTasks, R.id.gold_beans_tasks, "field 'mGoldBeansTasksTv'", TextView.class);
        this.viewGoldBeansTasks = viewGoldBeansTasks;
        viewGoldBeansTasks.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 领取背景
        View viewReceivePaidBg = Utils.findRequiredView(source, R.id.receive_paid_bg, "field 'mReceivePaidBg' and method 'onViewClicked'");
        // Assigned without castView, so the view is stored as found, with no type check.
        target.mReceivePaidBg = viewReceivePaidBg;
        this.viewReceivePaidBg = viewReceivePaidBg;
        viewReceivePaidBg.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // 取消按钮
        View viewInnerCancel = Utils.findRequiredView(source, R.id.inner_cancel, "method 'onViewClicked'");
        this.viewInnerCancel = viewInnerCancel;
        viewInnerCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * 解绑方法
     */
    @Override
    public void unbind() {
        // Copied into a local because the field is nulled next, while the fragment's fields still
        // need clearing through it.
        OpenRoomRedEnvelopeFragment target = this.target;
        // 已解绑时不再重复处理
        if (target == null) {
            return;
        }
        // Cleared before any other work so that a repeat call takes the early return above.
        this.target = null;

        // Nulling the fragment's view fields stops them from holding views after the binding is
        // released.
        target.mTitleFromTv = null;
        target.mHeadImg = null;
        target.mLaterTv = null;
        target.mOpenTv = null;
        target.mReceiveHongbaoTv = null;
        target.mPaidTv = null;
        target.mViewDetailsTv = null;
        target.mContainer = null;
        target.mCancel = null;
        target.mGroupInner = null;
        target.mInnerTitleFromTv = null;
        target.mInnerGoldNumTv = null;
        target.mInnerStatusTv = null;
        target.mInnerInfoTv = null;
        target.mDetailRecyclerView = null;
        target.mInnerTipsTv = null;
        target.mInnerExpireRecommendTv = null;
        target.mInnerGoldIcon = null;
        target.mGoldBeansTasksTv = null;
        target.mReceivePaidBg = null;

        // Each anonymous listener captures target, so removing the listeners stops the views from
        // keeping the fragment reachable through them.
        this.viewOpen.setOnClickListener(null);
        this.viewOpen = null;
        this.viewReceiveHongbao.setOnClickListener(null);
        this.viewReceiveHongbao = null;
        this.viewPaid.setOnClickListener(null);
        this.viewPaid = null;
        this.viewViewDetails.setOnClickListener(null);
        this.viewViewDetails = null;
        this.viewCancel.setOnClickListener(null);
        this.viewCancel = null;
        this.viewGoldBeansTasks.setOnClickListener(null);
        this.viewGoldBeansTasks = null;
        this.viewReceivePaidBg.setOnClickListener(null);
        this.viewReceivePaidBg = null;
        this.viewInnerCancel.setOnClickListener(null);
        this.viewInnerCancel = null;
    }
}
