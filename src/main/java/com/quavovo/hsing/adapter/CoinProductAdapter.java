/*
 * Feeds coin products to an AdapterView, showing each product's name and price. getView recycles
 * row views: when a row is first inflated it stores a CoinProductHolder in the view's tag, and
 * later calls read the holder back instead of looking up the children again. A null product list
 * is reported as zero items.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.CoinProduct;

import java.util.ArrayList;

public class CoinProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CoinProduct> products;
    private LayoutInflater inflater;

    public CoinProductAdapter(Context context, ArrayList<CoinProduct> arrayList) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.products = arrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (products != null) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id does not follow its product when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinProductHolder productHolder;
        // On a row's first use the layout is inflated and its text views are cached in the tag.
        // Recycled rows reuse the cached holder and only get new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wallet_coin_include_grid, parent, false);
            productHolder = new CoinProductHolder();
            productHolder.nameView = (TextView) convertView.findViewById(R.id.coin_product_name);
            productHolder.priceView = (TextView) convertView.findViewById(R.id.coin_product_price);
            convertView.setTag(productHolder);
        } else {
            productHolder = (CoinProductHolder) convertView.getTag();
        }
        CoinProduct product = products.get(position);
        productHolder.nameView.setText(product.mProductName);
        productHolder.priceView.setText(product.mProductPrice);
        return convertView;
    }

    class CoinProductHolder {
        TextView nameView;
        TextView priceView;
    }
}
