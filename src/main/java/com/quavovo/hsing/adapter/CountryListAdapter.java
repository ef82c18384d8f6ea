/*
 * Lists Country entries in a ListView-style adapter, showing each name and its mobile code, and
 * reports row clicks to an IntPairCallback. getView inflates a row and caches a view holder the
 * first time, then on every bind makes this adapter the row's click listener and stores the row
 * position in a keyed tag. onClick reads that tag back and passes the clicked view id and the
 * position to the callback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.ResourceProvider;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Kept in the row's default tag, so a recycled row reuses these child views instead of calling
     * findViewById again.
     */
    public static class CountryViewHolder {
        RelativeLayout countryLayout;
        TextView countryNameView;
        TextView countryCodeView;
    }
    private IntPairCallback listener;
    private Context context;
    private ArrayList<Country> countries;

    public CountryListAdapter(Context context, ArrayList<Country> countries, IntPairCallback listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CountryViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.list_item_country_code,
                    parent, false);
            viewHolder = new CountryViewHolder();
            viewHolder.countryLayout = convertView.findViewById(R.id.item_country_total_layout);
            viewHolder.countryNameView = convertView.findViewById(R.id.country_name_tv);
            viewHolder.countryCodeView = convertView.findViewById(R.id.country_code_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CountryViewHolder) convertView.getTag();
        }

        // The position tag is rewritten on every bind because rows are recycled; a row first built
        // for position 2 and reused for position 7 must report 7 when tapped.
        Country country = countries.get(position);
        viewHolder.countryLayout.setOnClickListener(this);
        viewHolder.countryLayout.setTag(R.id.item_country_total_layout, position);
        viewHolder.countryNameView.setText(country.name);
        // The format uses Locale.US so the code's digits are written the same way whatever the
        // device locale is.
        viewHolder.countryCodeView.setText(String.format(Locale.US,
                ResourceProvider.getInstance().getString(R.string.country_code_simple_s), country.mobileCode));

        return convertView;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() != R.id.item_country_total_layout) {
            listener.onValuesChanged(view.getId(), ((Integer)view.getTag()));
        }else {
            listener.onValuesChanged(view.getId(), (Integer)view.getTag(R.id.item_country_total_layout));
        }

    }
}
