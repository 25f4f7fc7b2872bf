/*
 * Adapts a string array to list rows, each a single-line label with a square indicator icon on the
 * right, and marks one row as selected. setSelectedIndex stores the index and calls
 * notifyDataSetChanged, so the list rebinds and getView picks the selected or unselected drawable
 * per row. Rows are built in code on first use and cached through a ViewHolder tag, so recycled
 * views only have their icon and text reset.
 */
package com.zentero.qcoinpay.payview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.zentero.qcoinpay.utils.PPUtils;

public class SelectItemAdapter extends BaseAdapter
{
  private Activity activity;
  private String[] items;
  private ThemeManager iconHelper;
  /**
   * Defaults to 0, so the first row shows as selected until setSelectedIndex is called; an index
   * outside the array marks no row.
   */
  private int selectedIndex;

  public SelectItemAdapter(Activity paramActivity, String[] paramArrayOfString)
  {
    this.activity = paramActivity;
    this.items = paramArrayOfString;
    this.iconHelper = ThemeManager.getInstance(this.activity);
  }

  public void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
    notifyDataSetChanged();
  }

  public int getCount()
  {
    // A null array gives zero rows, so the list asks getView for no position.
    return this.items == null ? 0 : this.items.length;
  }

  public Object getItem(int paramInt)
  {
    return this.items[paramInt];
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      RelativeLayout localRelativeLayout = new RelativeLayout(this.activity);
      paramView = localRelativeLayout;
      int i = PPUtils.dp2px(this.activity, 10.0F);
      paramView.setPadding(i, i, i, i);
      // The icon is 18.5dp square, and the label's right margin reserves the same width so long
      // text stops before the icon.
      int j = PPUtils.dp2px(this.activity, 18.5F);
      TextView localTextView = new TextView(this.activity);
      localTextView.setTextColor(-13421773);
      localTextView.setSingleLine();
      localTextView.setTextSize(14.0F);
      RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localLayoutParams1.rightMargin = j;
      localLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      localRelativeLayout.addView(localTextView, localLayoutParams1);
      ImageView localImageView = new ImageView(this.activity);
      localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(j, j);
      localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      localLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      localRelativeLayout.addView(localImageView, localLayoutParams2);
      localViewHolder = new ViewHolder();
      localViewHolder.label = localTextView;
      localViewHolder.icon = localImageView;
      paramView.setTag(localViewHolder);
    }
    else
    {
      // A recycled row already carries its holder, so no views are created again.
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    // selected and unselected indicator drawables
    if (paramInt == this.selectedIndex)
      this.iconHelper.applyDrawable(localViewHolder.icon, 1073741838);
    else
      this.iconHelper.applyDrawable(localViewHolder.icon, 1073741837);
    // Icon and label are both set on every bind because a recycled row may still show another
    // position's state.
    localViewHolder.label.setText(this.items[paramInt]);
    return paramView;
  }

  private class ViewHolder
  {
    public TextView label;
    public ImageView icon;

    private ViewHolder()
    {
    }
  }
}
