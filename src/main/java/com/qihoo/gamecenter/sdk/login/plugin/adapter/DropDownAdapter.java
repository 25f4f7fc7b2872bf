/*
 * Supplies strings to a drop-down list and tracks one selected string that every row is told
 * about. setItems replaces the list, removeItem drops an entry, and setSelected changes the
 * selection. Each of them calls notifyDataSetChanged, which makes the visible rows render again
 * through getView. Rows are DropDownItemView instances, reused through a ViewHolder stored in the
 * view's tag. Each row is bound with its text, the selection, the delete listener, its position
 * and the list size.
 */
package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

/**
 * 下拉框适配器。用于为下拉展示列表提供数据。
 */
public class DropDownAdapter extends BaseAdapter{
    /**
     * A raw list that only ever receives Strings, which is why getItemAt can cast.
     */
    private ArrayList items;
    private Context context;
    private String label;
    private String selectedItem;
    private DropDownItemView.DeleteListener itemListener;

    /**
     * 构造一个下拉框适配器
     * @param label 下拉框项内的标签
     */
    public DropDownAdapter(Context context, String label, DropDownItemView.DeleteListener itemListener) {
        this.context = context;
        items = new ArrayList();
        this.label = label;
        this.itemListener = itemListener;
    }

    /**
     * 获取某位置的项
     */
    public String getItemAt(int pos) {
        return (String)items.get(pos);
    }

    /**
     * 移除项
     */
    public void removeItem(String item) {
        // Removes only the first entry equal to item. When nothing matches, the selection is
        // unchanged but the list is still redrawn.
        if(items.remove(item)){
	        // 检查删除的项是否包含当前选中项
	        if (selectedItem != null && selectedItem.equals(item)) {
	            // If the selected entry was the last one, selectedItem keeps the removed value,
	            // because there is nothing left to move it to.
	            if (items.size() > 0) {
	                selectedItem = (String) items.get(0);
	            }
	        }
        }
        //更新可见视图，此方法会触发getView
        this.notifyDataSetChanged();
    }

    /**
     * 设置项
     */
    public void setItems(String[] allItems, String selected) {
        // A null or empty array leaves the current items and selection untouched, so this method
        // cannot clear the list.
        if (allItems == null || allItems.length == 0) {
            return;
        }
        this.items.clear();
        this.selectedItem = selected;
        for(String item : allItems) {
            items.add(item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 设置已选项
     */
    public void setSelected(String item) {
        this.selectedItem = item;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;

        if(convertView == null) {
            holder = new ViewHolder();
            view = new DropDownItemView(context, label);
            holder.itemView = (DropDownItemView)view;
            view.setTag(holder);
        }
        else {
            // A recycled view already carries its holder in its tag, so rows are bound again
            // without being created again.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // 更新资源
        holder.itemView.bind((String)items.get(position), this.selectedItem, itemListener, position, items.size());
        return view;
    }

    static class ViewHolder {
        DropDownItemView itemView;
    }
}
