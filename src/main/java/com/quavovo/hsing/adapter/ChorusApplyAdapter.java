/*
 * Lists chorus applicants, showing each one's avatar and name next to an agree button. Tapping the
 * button hands the applicant's uid to the RangeCallback given at construction. The adapter holds
 * the caller's list itself, so changes to that list show only after the adapter is notified.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.RangeCallback;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class ChorusApplyAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<KRoomUserInfo> applicants;
    private RangeCallback applyListener;

    /**
     * The listener is called on every agree tap with no null check, so it must be non-null before
     * any row can be clicked.
     */
    public ChorusApplyAdapter(Context context, ArrayList<KRoomUserInfo> applicants, RangeCallback listener){
        this.context = context;
        this.applicants = applicants;
        this.applyListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chorus_apply, parent, false);
        return new ApplicantViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return applicants.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApplicantViewHolder viewHolder = (ApplicantViewHolder) holder;
        final KRoomUserInfo user = applicants.get(position);
        // The avatar loads the small head image using the shared login image options.
        ImageLoader.getInstance().showUrlWith(viewHolder.portrait, user.getSmallHeadImg(), ImageDefaults.loginOptions);
        viewHolder.nameText.setText(user.getName());
        // The button always shows the agree string, whatever the applicant's state.
        viewHolder.applyButton.setText(HSingApplication.getAppString(R.string.agree));
        viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Passes the uid as the first argument and 0 as the second. The closure captures
                // this row's user, so rebinding the row swaps in a listener for the new user.
                applyListener.onRangeChanged(user.getUid(), 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Non-static holder that caches the avatar, name and button views from item_chorus_apply.
     */
    class ApplicantViewHolder extends RecyclerView.ViewHolder{
        RoundImageView1 portrait;
        HSingTextXView nameText;
        HSingTextXView applyButton;

        public ApplicantViewHolder(View itemView){
            super(itemView);
            portrait = itemView.findViewById(R.id.item_chorus_apply_portrait);
            nameText = itemView.findViewById(R.id.item_chorus_apply_name);
            applyButton = itemView.findViewById(R.id.item_chorus_apply_apply);
        }
    }
}
