/*
 * Builds list dialogs from the list_dialog layout, with a ListView driven by ListAdapter2. It also
 * lets callers later swap the items, restyle the rows or change the click listener of a dialog
 * already built. Those later helpers find the list again through its view id inside the dialog, so
 * they need a dialog made by createListDialog. Each row comes from a ListItem. The adapter picks a
 * row's background and divider by its position, picks the text colour from the item's colour index
 * or its selected flag, and, when an icon is shown, reads the colour index as a drawable id.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.List;

public class ListDialogs {
    /**
     * Shortest form: no title and no buttons.
     */
    public static CountdownDialog showList(Context context,
                                           List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return showListWithTitle(context, items, false, null, listener);
    }

    public static CountdownDialog showListWithTitle(Context context,
                                                    List<ListItem> items, boolean hasTitle, String title,
                                                    AdapterView.OnItemClickListener listener) {

        // Passes false and null for buttons, so the dialog made here never shows buttons.
        return createListDialog(context, items, hasTitle, title, listener, false, null);
    }

    /**
     * Inflates the layout and shows the title and its divider only when hasTitle is true. It wraps
     * the layout in a BaseDialog that is centred, as wide as its content, and closes on back or on
     * a tap outside, then installs the adapter and listener. hasButton shows the cancel and
     * confirm row, whose two buttons share onclickListener, so that listener must tell them apart
     * by view id. hasButton also sets the adapter's bottomRounded flag.
     */
    public static CountdownDialog createListDialog(Context context,
                                                   List<ListItem> items, boolean hasTitle, String title,
                                                   AdapterView.OnItemClickListener listener, boolean hasButton,
                                                   View.OnClickListener onclickListener) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.list_dialog, null);
        if (hasTitle) {
            TextView titleTv = (TextView) layout.findViewById(R.id.list_dialog_title);
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        // Assigning a BaseDialog to a CountdownDialog means BaseDialog is a subtype of it;
        // create() casts it back.
        CountdownDialog dialog = new BaseDialog(context, R.style.dialog);
        dialog.setContentView(layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ListView listView = (ListView) layout.findViewById(R.id.list_dialog_lv);
        listView.setAdapter(new ListAdapter2(items, hasTitle, hasButton));
        listView.setOnItemClickListener(listener);
        // Storing the dialog as the list's tag lets an item click listener reach it through
        // parent.getTag(), for example to dismiss it.
        listView.setTag(dialog);
        if (hasButton) {
            View buttonLayout = layout
                    .findViewById(R.id.rc_dialog_bottom_layout);
            buttonLayout.setVisibility(View.VISIBLE);
            TextView btnLeftTV = (TextView) buttonLayout
                    .findViewById(R.id.rc_dialog_bottom_cancel);
            btnLeftTV.setText(HSingApplication.getResString(R.string.cancel));
            btnLeftTV.setOnClickListener(onclickListener);
            TextView btnRightTV = (TextView) buttonLayout
                    .findViewById(R.id.rc_dialog_bottom_ok);
            btnRightTV.setText(HSingApplication.getResString(R.string.confirm));
            btnRightTV.setOnClickListener(onclickListener);
        }
        return dialog;
    }

    /** A list dialog with no title or buttons; listener may be null and set later. */
    public static BaseDialog create(Context context, List<ListItem> items,
                                    AdapterView.OnItemClickListener listener) {
        // The cast holds because createListDialog always builds a BaseDialog.
        return (BaseDialog) createListDialog(context, items, false, null, listener, false, null);
    }

    public static CountdownDialog update(List<ListItem> items, CountdownDialog dialog) {
        // Same as replaceItems; it returns the same dialog for chaining.
        return replaceItems(items, dialog);
    }

    public static void setOnItemClickListener(AdapterView.OnItemClickListener listener,
                                              CountdownDialog dialog) {
        setItemClickListener(listener, dialog);
    }

    public static List<ListItem> getItems(Dialog dialog) {
        ListView lv = (ListView) dialog.findViewById(R.id.list_dialog_lv);
        // Returns the adapter's own list object, not a copy.
        return ((ListAdapter2) lv.getAdapter()).getItems();
    }

    public static CountdownDialog replaceItems(List<ListItem> items,
                                               CountdownDialog dialog) {
        ListView lv = (ListView) dialog.findViewById(R.id.list_dialog_lv);
        ListAdapter2 adapter = (ListAdapter2) lv.getAdapter();
        // The adapter keeps this list by reference. notifyDataSetChanged then makes the ListView
        // rebuild its rows from it.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        return dialog;
    }

    public static CountdownDialog replaceItemsStyled(List<ListItem> items,
                                                     CountdownDialog dialog) {
        ListView lv = (ListView) dialog.findViewById(R.id.list_dialog_lv);
        ListAdapter2 adapter = (ListAdapter2) lv.getAdapter();
        // Sets 14 dp converted to pixels, matching the pixel unit getView uses for the adapter
        // size. getView applies it only when it inflates a new row view.
        adapter.setTextSize(ScreenUtil.dpToPx(14.0F));
        adapter.setHideDivider(true);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        return dialog;
    }

    public static void setItemClickListener(AdapterView.OnItemClickListener listener,
                                            CountdownDialog dialog) {
        ListView lv = (ListView) dialog.findViewById(R.id.list_dialog_lv);
        lv.setOnItemClickListener(listener);
    }

    /**
     * Data for one row. colorIndex has two roles. With iconShown it is read as a drawable resource
     * id. Otherwise it picks the text colour: 0 black, 1 or 2 orange, -1 grey, anything else
     * font_black.
     */
    public static class ListItem {
        private int colorIndex = 0;
        private String text;
        private boolean iconShown;
        private int id;
        private Object tag;
        private boolean selected;
        /**
         * 0 means use the row's default size. A non-zero value is applied in sp by getView.
         */
        private float textSize;
        /**
         * Appended after the text on the same line; it does not replace the text.
         */
        private Spannable spannable;

        public ListItem(String text, boolean iconShown, int colorIndex) {
            this.text = text;
            this.colorIndex = colorIndex;
            this.iconShown = iconShown;
        }

        public Object getTag() {
            return tag;
        }

        public Object getData() {
            // Same value as getTag.
            return getTag();
        }

        public int getId() {
            return id;
        }

        public Spannable getSpannable() {
            return spannable;
        }

        public String getText() {
            return text;
        }

        public float getTextSize() {
            return textSize;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public boolean isIconShown() {
            return iconShown;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ListItem(String text, boolean iconShown, int colorIndex, int id) {
            this(text, iconShown, colorIndex);
            this.id = id;
        }

        public ListItem(String text, boolean iconShown, int colorIndex, int id, Object tag) {
            this(text, iconShown, colorIndex);
            this.id = id;
            this.tag = tag;
        }

        public ListItem(String text, boolean iconShown, int colorIndex, float textSize, Spannable spannable) {
            this(text, iconShown, colorIndex);
            this.textSize = textSize;
            this.spannable = spannable;
        }
    }

    /**
     * Adapter for the dialog rows. It inflates rows with the application context. getItem always
     * returns null, so click handlers should index getItems() by position instead.
     */
    public static class ListAdapter2 extends BaseAdapter {
        private Context context;
        private List<ListItem> items;
        private boolean hasTitle;
        /**
         * Comes from hasButton. When true, the last row gets bg_list_dialog instead of the
         * bottom-rounded selector.
         */
        private boolean bottomRounded;
        private boolean hideDivider;
        /**
         * Pixel size given to newly inflated rows; 0 keeps the layout's size.
         */
        private int textSize;

        public ListAdapter2(List<ListItem> items, boolean hasTitle,
                            boolean bottomRounded) {
            context = HSingApplication.getAppContext();
            this.items = items;
            this.hasTitle = hasTitle;
            this.bottomRounded = bottomRounded;
        }

        public List<ListItem> getItems() {
            return items;
        }

        public void setItems(List<ListItem> items) {
            this.items = items;
        }

        public void setHideDivider(boolean hideDivider) {
            this.hideDivider = hideDivider;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The ListItem id becomes the id argument an OnItemClickListener receives.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = items.get(position);
            View v;
            ItemViewHolder holder;
            // Row views are recycled through ItemViewHolder, so the styling below sets or resets
            // every property on every call instead of relying on the view's previous state.
            if (convertView == null) {
                holder = new ItemViewHolder();

                v = LayoutInflater.from(context).inflate(
                        R.layout.list_dialog_item, parent, false);

                holder.titleView = (TextView) v
                        .findViewById(R.id.list_dialog_item_tv);
                holder.iconView = (ImageView) v
                        .findViewById(R.id.selected_iv);
                holder.dividerView = v.findViewById(R.id.divider);

                if (textSize != 0) {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            textSize);
                }
                // Read after the adapter size is applied. The per-item size reset below therefore
                // goes back to the adapter size, not the layout's size.
                holder.defaultTextSize = holder.titleView.getTextSize();
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViewHolder) v.getTag();
            }

            if (hideDivider) {
                // The divider keeps its space but becomes invisible by colour; whether it is shown
                // at all is decided below.
                holder.dividerView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Reset to visible first, because a recycled view may arrive with its divider gone.
            holder.dividerView.setVisibility(View.VISIBLE);
            // A lone row with no title is rounded all round and has no divider. The first row is
            // top-rounded unless a title sits above it. The last row is bottom-rounded unless
            // bottomRounded is set, and has no divider. Middle rows get the plain background.
            // Example: three rows, no title, no buttons give top selector, plain, bottom selector,
            // with dividers under the first two rows.
            if (items.size() == 1 && !hasTitle) {
                v.setBackgroundResource(R.drawable.selector_list_item_round);
                holder.dividerView.setVisibility(View.GONE);
            } else if (position == 0) {
                if (hasTitle) {
                    v.setBackgroundResource(R.drawable.bg_list_dialog);
                } else {
                    v.setBackgroundResource(R.drawable.selector_list_item_top);
                }
                // Reached only when there is a title, since the lone untitled row is handled
                // above.
                if (items.size() == 1) {
                    holder.dividerView.setVisibility(View.GONE);
                }
            } else if (position == items.size() - 1) {
                if (bottomRounded) {
                    v.setBackgroundResource(R.drawable.bg_list_dialog);
                } else {
                    v.setBackgroundResource(R.drawable.selector_list_item_bottom);
                }
                holder.dividerView.setVisibility(View.GONE);
            } else {
                v.setBackgroundResource(R.drawable.bg_list_dialog);
            }

            // Concatenating with an empty string always passes a String; a null text shows as
            // "null".
            holder.titleView.setText("" + item.getText());
            int colorIndex = item.getColorIndex();
            if (item.isIconShown()) {
                // colorIndex is read as a drawable id here. The switch below still reads it as a
                // colour index, and any real resource id falls to the default colour.
                Drawable drawable = context.getResources().getDrawable(
                        colorIndex);
                // Bounds must be set because setCompoundDrawablesRelative, unlike its
                // WithIntrinsicBounds form, draws with the drawable's own bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.titleView.setCompoundDrawablesRelative(drawable, null, null,
                            null);
                } else {
                    holder.titleView.setCompoundDrawablesRelative(drawable, null, null,
                            null);
                }
            } else {
                holder.titleView.setCompoundDrawablesRelative(null, null, null, null);
            }
            // A selected row shows the check icon and red text whatever its colorIndex.
            if (item.isSelected()) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(
                        R.color.color_fc3a3a));
            } else {
                holder.iconView.setVisibility(View.GONE);
                switch (colorIndex) {
                    case 0:
                        holder.titleView.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        break;
                    case 1:
                        holder.titleView.setTextColor(context.getResources()
                                .getColor(R.color.orange));
                        break;
                    case 2:
                        holder.titleView.setTextColor(context.getResources()
                                .getColor(R.color.orange));
                        break;
                    case -1:
                        holder.titleView.setTextColor(Color
                                .parseColor("#b2b2b2"));
                        break;
                    default:
                        holder.titleView.setTextColor(context.getResources()
                                .getColor(R.color.font_black));
                        break;
                }
            }

            // The item's size is in sp. Otherwise the size captured at inflation is restored, so a
            // recycled row does not keep the previous item's size.
            if (item.getTextSize() != 0) {
                holder.titleView.setTextSize(item.getTextSize());
            } else {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        holder.defaultTextSize);
            }

            if (item.getSpannable() != null) {
                // Appended after setText, so it follows the plain text. setText above already
                // dropped any span left from a recycled row.
                holder.titleView.append(item.getSpannable());
            }

            return v;
        }

        class ItemViewHolder {
            TextView titleView;
            ImageView iconView;
            View dividerView;
            float defaultTextSize;
        }
    }

}
