/*
 * Shows MallProp emoticons in a RecyclerView. Each row has an image that Glide loads from the
 * emoticon's picture URL, plus the emoticon's name. The list arrives through setEmoticons after
 * construction; until then getItemCount reports zero, so binding never reads a null list. Each
 * holder fills its two view fields through ButterKnife when it is created.
 */
package com.quavovo.hsing.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

public class PropExpressionItemAdapter extends RecyclerView.Adapter<PropExpressionItemAdapter.PropExpressionHolder> {
    private List<MallProp.Emoticon> emoticons;
    private Context context;

    public PropExpressionItemAdapter(Context context){
       this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull PropExpressionHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, so it indexes the list
        // set last. Loading into the holder's view replaces whatever a recycled row showed.
        MallProp.Emoticon emoticon = emoticons.get(position);
        Glide.with(context)
                .asBitmap()
                .load(emoticon.getPic_url())
                .into(holder.mIvExpressionItem);
        holder.mTvPropExpressionName.setText(emoticon.getName());
    }

    @NonNull
    @Override
    public PropExpressionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prop_expression_item, parent, false);
        return new PropExpressionHolder(view);
    }

    /**
     * Returns this so calls can be chained. It does not notify the adapter, so a caller swapping
     * the list after attach must signal the change itself.
     */
    public PropExpressionItemAdapter setEmoticons(List<MallProp.Emoticon> emoticons) {
        this.emoticons = emoticons;
        return this;
    }

    @Override
    public int getItemCount() {
        return emoticons == null ? 0 : emoticons.size();
    }

    public class PropExpressionHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_expression_item)
        ImageView mIvExpressionItem;
        @BindView(R.id.tv_prop_expression_name)
        HSingTextXView mTvPropExpressionName;

        public PropExpressionHolder(View view) {
            super(view);
            // Fills the @BindView fields from the inflated item view, so they are set before
            // onBindViewHolder uses them.
            ButterKnife.bind(this, view);
        }
    }
}
