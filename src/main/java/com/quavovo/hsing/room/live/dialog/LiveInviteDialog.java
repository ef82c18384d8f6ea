/*
 * Shows a small centred dialog where the user types an invite message, limited to two laid-out
 * lines and 20 counted characters, and sends it through the InviteViewModel. onCreateView inflates
 * the data-binding layout into binding, which every later step reads; onStart sizes the window;
 * onActivityCreated styles the views and installs the line-limiting input filter, the text watcher
 * and the send click handler. Each edit passes through the filter first. afterTextChanged then
 * refreshes the counter, toggles the send button and truncates over-long text. A tap on send
 * dismisses the dialog only when tryInviteJoin accepts the trimmed text.
 */
package com.quavovo.hsing.room.live.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.InviteInputBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.InviteViewModel;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

// 填写邀请信息的dialog
public final class LiveInviteDialog extends DialogFragment implements TextWatcher {

    /**
     * Obtained from the live room service's ViewModelStoreOwner instead of this fragment, so any
     * code asking that owner gets the same InviteViewModel instance. Because this runs during
     * field initialisation, LiveRoomService's instance must be ready when the dialog object is
     * constructed.
     */
    private final InviteViewModel viewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(InviteViewModel.class);

    /**
     * Set in onCreateView. Every reader throws an uninitialized-property exception while it is
     * still null, so nothing may touch it before the view is created.
     */
    private InviteInputBinding binding;

    /**
     * Only ever cleared, in onDestroyView through clearFindViewCache, whose null check covers the
     * case where it was never assigned.
     */
    private HashMap findViewCache;

    /**
     * Character limit used by the counter text and the truncation in afterTextChanged. The
     * two-line limit in the input filter is separate, so whichever limit is reached first stops
     * further input.
     */
    private final int maxLength = 20;

    /**
     * Static accessor through which the anonymous filter and click listener reach the private
     * binding. It throws instead of returning null when the view has not been created.
     */
    public static final InviteInputBinding access$getBinding$p(LiveInviteDialog dialog) {
        InviteInputBinding binding = dialog.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        return binding;
    }

    /**
     * Accessor used by the send click listener to reach the private view model.
     */
    public static final InviteViewModel access$getViewModel$p(LiveInviteDialog dialog) {
        return dialog.viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflates without attaching to container, because the DialogFragment puts the returned
        // root into its dialog itself.
        ViewDataBinding inflate = DataBindingUtil.inflate(inflater, R.layout.layout_dialog_live_invite, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "DataBindingUtil.inflate(\u2026invite, container, false)");
        InviteInputBinding binding = (InviteInputBinding) inflate;
        this.binding = binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        View r = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(r, "binding.root");
        return r;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and getWindow may both return null; in that case the window keeps its default
        // size and dim.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Intrinsics.checkNotNullExpressionValue(dialog, "dialog ?: return");
            Window window = dialog.getWindow();
            if (window != null) {
                Intrinsics.checkNotNullExpressionValue(window, "dialog.window ?: return");
                WindowManager.LayoutParams attributes = window.getAttributes();
                // This sets a light dim with FLAG_DIM_BEHIND, a fixed 268.8dp width,
                // WRAP_CONTENT height and CENTER gravity.
                attributes.dimAmount = 0.2f;
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                attributes.width = ScreenUtil.dpToPx(268.8f);
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;
        InviteInputBinding inviteInputBinding = this.binding;
        if (inviteInputBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Draws rounded backgrounds in code: 14dp corners on the root and 6dp corners on the edit
        // field, converted to pixels for the current screen density.
        factory.create(inviteInputBinding.rootLayout).setSolidColor(Color.parseColor("#FFFFFF"), ScreenUtil.dpToPxFloat(14.0f));
        BackgroundBuilder.BuilderFactory factory2 = BackgroundBuilder.factory;
        InviteInputBinding inviteInputBinding2 = this.binding;
        if (inviteInputBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        factory2.create(inviteInputBinding2.contentEdit).setSolidColor(Color.parseColor("#F5F5F5"), ScreenUtil.dpToPxFloat(6.0f));
        InviteInputBinding inviteInputBinding3 = this.binding;
        if (inviteInputBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Registers this fragment as the TextWatcher, so afterTextChanged runs after every
        // accepted change, including the programmatic setText used for truncation.
        inviteInputBinding3.contentEdit.addTextChangedListener(this);
        // layoutRef and sb are created once and reused by every filter call. sb is cleared at the
        // start of each call so earlier text never leaks into the measurement.
        final ObjectRef layoutRef = new ObjectRef();
        final StringBuilder sb = new StringBuilder();
        InviteInputBinding inviteInputBinding4 = this.binding;
        if (inviteInputBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        EditText editText = inviteInputBinding4.contentEdit;
        Intrinsics.checkNotNullExpressionValue(editText, "binding.edit");
        // 以输入后的完整文本重新排版，超过两行则拒绝本次输入
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
                EditText editText = LiveInviteDialog.access$getBinding$p(LiveInviteDialog.this).contentEdit;
                Intrinsics.checkNotNullExpressionValue(editText, "binding.edit");
                // Before the first layout pass getLayout returns null. The filter then falls back
                // to the view's current line count, which reflects the text before this edit.
                Layout layout = editText.getLayout();
                EditText editText2 = LiveInviteDialog.access$getBinding$p(LiveInviteDialog.this).contentEdit;
                Intrinsics.checkNotNullExpressionValue(editText2, "binding.edit");
                int lineCount = editText2.getLineCount();
                if (layout != null) {
                    StringsKt.clear(sb);
                    // The candidate text is the old text up to dstart, then the incoming slice,
                    // then the old text from dend. Example: "hello" with "el" selected (dstart 1,
                    // dend 3) and "X" typed gives "h" + "X" + "lo" = "hXlo"; typing "d" at the end
                    // of "abc" (dstart = dend = 3) gives "abcd".
                    sb.append(spanned, 0, dstart);
                    sb.append(charSequence, start, end);
                    sb.append(spanned, dend, spanned.length());
                    StringBuilder sb2 = sb;
                    // Measures with the same paint, width, alignment and spacing as the live
                    // layout, so the line count matches what the EditText would show; the final
                    // false turns off extra font padding.
                    layoutRef.element = new StaticLayout(sb2, layout.getPaint(), layout.getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
                    lineCount = ((StaticLayout) layoutRef.element).getLineCount();
                }
                // Returning an empty string drops the whole insertion, while returning the source
                // keeps it unchanged.
                if (lineCount > 2) {
                    return "";
                }
                return charSequence;
            }
        }});
        InviteInputBinding inviteInputBinding5 = this.binding;
        if (inviteInputBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        TextView textView = inviteInputBinding5.textCountText;
        Intrinsics.checkNotNullExpressionValue(textView, "binding.tvTextNum");
        // Initial counter; afterTextChanged overwrites it on the first edit.
        textView.setText("0/" + this.maxLength);
        InviteInputBinding inviteInputBinding6 = this.binding;
        if (inviteInputBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        TextView textView2 = inviteInputBinding6.sendButton;
        Intrinsics.checkNotNullExpressionValue(textView2, "binding.send");
        // Send starts disabled because the field starts empty; afterTextChanged enables it once
        // there is non-blank text.
        textView2.setEnabled(false);
        InviteInputBinding inviteInputBinding7 = this.binding;
        if (inviteInputBinding7 != null) {
            inviteInputBinding7.setClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    InviteViewModel inviteViewModel = LiveInviteDialog.access$getViewModel$p(LiveInviteDialog.this);
                    EditText editText = LiveInviteDialog.access$getBinding$p(LiveInviteDialog.this).contentEdit;
                    Intrinsics.checkNotNullExpressionValue(editText, "binding.edit");
                    Editable text = editText.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "binding.edit.text");
                    // The text is trimmed before sending. If tryInviteJoin returns false the
                    // dialog stays open with the typed text kept. The click is tracked either way.
                    if (inviteViewModel.tryInviteJoin(StringsKt.trim(text).toString())) {
                        LiveInviteDialog.this.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs here, before the dialog is created, so the title-less style and the given
        // theme take effect.
        setStyle(STYLE_NO_TITLE, R.style.LiveInviteDialog);
    }

    public void clearFindViewCache() {
        HashMap findViewCache = this.findViewCache;
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewCache();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking override calls super first, then reports the lifecycle event to the
        // Sensors Data SDK.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Left empty; only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every nested null check throws when binding is missing, so the method does its work only
        // while the view exists.
        InviteInputBinding binding2 = this.binding;
        if (binding2 != null) {
            StringBuilder sb = new StringBuilder();
            InviteInputBinding inviteInputBinding = this.binding;
            if (inviteInputBinding != null) {
                // The data-binding content variable receives the raw length, spaces included,
                // while the counter TextView below is set from the trimmed length.
                sb.append(inviteInputBinding.contentEdit.length());
                sb.append('/');
                sb.append(this.maxLength);
                binding2.setContent(sb.toString());
                InviteInputBinding binding3 = this.binding;
                if (binding3 != null) {
                    TextView textView = binding3.sendButton;
                    Intrinsics.checkNotNullExpressionValue(textView, "binding.send");
                    InviteInputBinding binding4 = this.binding;
                    if (binding4 != null) {
                        EditText editText = binding4.contentEdit;
                        Intrinsics.checkNotNullExpressionValue(editText, "binding.edit");
                        Editable text = editText.getText();
                        Intrinsics.checkNotNullExpressionValue(text, "binding.edit.text");
                        // Send is enabled only when the text passed through StringsKt.trim is
                        // non-empty.
                        textView.setEnabled(StringsKt.trim(text).toString().length() > 0);
                        if (editable != null) {
                            // Length after trimming, so leading and trailing spaces are not
                            // compared against maxLength.
                            int length = StringsKt.trim(editable).toString().length();
                            if (length > this.maxLength) {
                                InviteInputBinding binding5 = this.binding;
                                if (binding5 != null) {
                                    EditText editText2 = binding5.contentEdit;
                                    Intrinsics.checkNotNullExpressionValue(editText2, "binding.edit");
                                    // setText re-enters afterTextChanged through this watcher. In
                                    // that nested call the text has at most maxLength characters,
                                    // so it does not truncate again. Example: 23 characters with
                                    // no spaces become the first 20, and the counter shows 20/20.
                                    editText2.setText((Editable) editable.subSequence(0, this.maxLength));
                                    length = this.maxLength;
                                    // After truncation the cursor goes to index maxLength.
                                    editText2.setSelection(this.maxLength);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            }
                            InviteInputBinding binding6 = this.binding;
                            if (binding6 != null) {
                                InviteInputBinding binding7 = this.binding;
                                if (binding7 != null) {
                                    TextView textView2 = binding7.textCountText;
                                    Intrinsics.checkNotNullExpressionValue(textView2, "binding.tvTextNum");
                                    // Shows the trimmed length capped at maxLength; for example "
                                    // invite " trims to 6 characters and displays "6/20".
                                    textView2.setText(length + "/" + this.maxLength);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // A null editable skips both truncation and the counter TextView update.
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
