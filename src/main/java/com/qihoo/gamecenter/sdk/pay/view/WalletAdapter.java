/*
 * Feeds WalletItemView rows to a list widget from a caller-supplied list of WalletItemView.Item.
 * getView reuses recycled rows through a WalletViewHolder kept in the view tag and binds each row
 * through getItemAt. Positions outside the list give a null item or an id of -1.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class WalletAdapter extends BaseAdapter {
    private Context context;
    /**
     * Ends up as the caller's own list reference, not a copy made here.
     */
    private ArrayList items;

    public WalletAdapter(final Context context, final ArrayList items) {
        this.items = new ArrayList();
        this.context = context;
        this.items = items;
    }

    public WalletItemView.Item getItemAt(int position) {
        WalletItemView.Item item = null;
        int count = this.getCount();
        // An empty list, a negative position, or a position at or past the count yields null
        // instead of throwing.
        if (count > 0 && position >= 0 && position < count) {
            item = (WalletItemView.Item) this.items.get(position);
        }
        return item;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int i) {
        long ret = -1L;
        // The id is the position itself. For example, with 3 items, 2 gives 2, while 3 or -1 gives
        // -1.
        if (i >= 0 && i < this.getCount()) {
            ret = i;
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final WalletViewHolder holder;
        // A new row view is built only when none is recycled. Its holder is stored as the tag so a
        // reused view returns the same holder.
        if (convertView == null) {
            holder = new WalletViewHolder();
            holder.itemView = new WalletItemView(this.context);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (WalletViewHolder) convertView.getTag();
        }
        holder.itemView.setData(this.getItemAt(position));
        return convertView;
    }

    static class WalletViewHolder {
        WalletItemView itemView;

        WalletViewHolder() {
            super();
        }
    }
}
