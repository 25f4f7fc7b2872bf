/*
 * A drop-down picker for payment methods. A selector row shows the current entry, and tapping it
 * opens a PopupWindow whose ListView lists every other entry. Entries are Pair objects holding an
 * icon resource id and an HTML label, and the label string also serves as the entry's key.
 * setBounCardList or setInfoList fill allEntries, and then setSelection or a list tap picks one
 * entry. Picking an entry rebuilds visibleEntries as allEntries minus that entry. Each such change
 * reports the chosen index in allEntries through selectionListener with code 65295.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayPopupCreditInfo extends LinearLayout implements AdapterView.OnItemClickListener {

    private String addCardText;
    /**
     * Every entry, including the trailing add-card entry, in the order its index is reported to
     * selectionListener.
     */
    private ArrayList allEntries;
    private CardAdapter adapter;
    private ImageView iconView;
    private PopupWindow popup;
    private PayImgTextView currentView;
    private LinearLayout selectorLayout;
    private Context context;
    private PayResources resolver;
    /**
     * allEntries without the currently selected entry; this list backs CardAdapter and so the
     * popup list.
     */
    private ArrayList visibleEntries;
    private ActionCallback selectionListener;
    /**
     * Only cards with a non-empty bind id count toward this limit in setBounCardList.
     */
    private final int maxCards = 3;
    private TextView tailView;
    private TextView tipsLabel;
    /**
     * Label of the chosen entry, matched by string equality against each entry's second field;
     * null until something is selected.
     */
    private String selectedKey;

    public PayPopupCreditInfo(Context context) {
        super(context);
        this.addCardText = "添加新的银行卡";
        this.allEntries = new ArrayList();
        this.visibleEntries = new ArrayList();
        this.context = context;
        this.resolver = PayResources.getInstance(context);
        this.adapter = new CardAdapter();
        setOrientation(VERTICAL);
        this.selectedKey = null;
        // The selector row shows the current entry, its tail and the arrow; a tap on it drops the
        // list of the other entries below it.
        this.selectorLayout = new LinearLayout(context);
        this.selectorLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.selectorLayout.setBackgroundColor(-1);
        this.selectorLayout.setPadding(DisplayUtils.dp2px(context, 10.0f), 0, DisplayUtils.dp2px(context, 10.0f), 0);
        addView(this.selectorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 40.0f)));
        this.currentView = new PayImgTextView(context);
        this.currentView.buildLayout(65282);
        this.currentView.setTextColor(-13421773);
        this.currentView.setSingleLine();
        this.selectorLayout.addView(this.currentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        this.tailView = new TextView(context);
        this.tailView.setTextColor(-6710887);
        this.selectorLayout.addView(this.tailView);
        this.iconView = new ImageView(context);
        this.resolver.applyDrawable(this.iconView, 1073741827);
        this.selectorLayout.addView(this.iconView);
        this.tipsLabel = new TextView(context);
        this.tipsLabel.setVisibility(View.GONE);
        addView(this.tipsLabel);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(-1);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        // The fourth argument makes the popup focusable, so it takes touch and key input while
        // shown.
        this.popup = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the popup be dismissed by touching outside it.
        this.popup.setBackgroundDrawable(new ColorDrawable(0));
        this.selectorLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The width is re-read on every tap so the list always lines up with the selector
                // row's current width.
                popup.setWidth(view.getWidth());
                popup.showAsDropDown(view);
            }
        });
    }

    /**
     * Rebuilds visibleEntries from allEntries, skipping every entry whose label equals key. It
     * returns that entry's index in allEntries, or 0 when nothing matches; with duplicate labels,
     * all copies are hidden and the last index is returned.
     */
    private int filterVisibleExcluding(String key) {
        int position = 0;
        visibleEntries.clear();
        for (int i = 0; i < this.allEntries.size(); i++) {
            Pair pair = (Pair) allEntries.get(i);
            if (((String) pair.second).equals(key)) {
                position = i;
            } else {
                this.visibleEntries.add(pair);
            }
        }
        adapter.notifyDataSetChanged();
        return position;
    }

    /**
     * Builds a list entry for a card. For a card with no bind id the whole label is wrapped in
     * grey; for a bound card only the tail part is grey.
     */
    private Pair buildBankEntry(BoundBankCard bankCard) {
        StringBuilder text = new StringBuilder();

        if (TextUtils.isEmpty(bankCard.getBindId())) {
            text.append("<font color=\"#666666\">");
            text.append(bankCard.getBankName()).append(" ").append(bankCard.getCardTypeName());
            text.append("&nbsp;&nbsp;尾号&nbsp;");
        } else {
            text.append(bankCard.getBankName()).append(" ").append(bankCard.getCardTypeName());
            text.append("&nbsp;&nbsp;<font color=\"#666666\">尾号&nbsp;");
        }
        text.append(bankCard.getCardTail());
        text.append("</font>");
        // The HTML string is returned as-is, so two cards producing identical markup share one
        // key.
        return new Pair<>(Integer.valueOf(BankIconHelper.getBankIconId(bankCard.getBankCode())), text.toString());
    }

    public String getSelectedKey() {
        return this.selectedKey;
    }

    /**
     * Clears the entries and selection and restores the default add-card label; the adapter is not
     * notified here.
     */
    public void reset() {
        this.allEntries.clear();
        this.visibleEntries.clear();
        this.selectedKey = null;
        this.addCardText = "添加新的银行卡";
    }

    /**
     * position indexes visibleEntries, not allEntries. Example: all=[A,B,add] with A selected
     * gives visible=[B,add]; tapping 0 picks B, refiltering gives visible=[A,add], and 1 is
     * reported.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Pair pair = (Pair) this.visibleEntries.get(position);
        this.selectedKey = ((String) pair.second);
        int pos = filterVisibleExcluding(this.selectedKey);
        setCurrentInfo(pair);
        this.popup.dismiss();
        if (selectionListener != null) {
            selectionListener.onAction(65295, this, pos);
        }
    }

    /**
     * Shows a card directly in the selector row with its tail in tailView, leaving the lists and
     * selectedKey untouched.
     */
    public void setBankInfo(BoundBankCard bankCard) {
        PayLog.log("CreditInfo", bankCard.toString());
        currentView.setImageDrawable(BankIconHelper.getBankIcon(getContext(),bankCard.getBankCode()), DisplayUtils.dp2px(getContext(), 16.0f), DisplayUtils.dp2px(getContext(), 16.0f));
        currentView.setText((bankCard.getBankName() + " " + bankCard.getCardTypeName()));
        tailView.setText(Html.fromHtml("尾号&nbsp;" + bankCard.getCardTail()));
    }

    /**
     * Lists cards in order, stopping right after the third card that has a bind id, so cards
     * without a bind id can push the list past three. Example: bound B1..B4 lists B1, B2, B3 and
     * drops B4. A non-empty title replaces the add-card label.
     */
    public void setBounCardList(List boundcardList, String title) {
        int visiblePos;
        this.allEntries.clear();
        this.visibleEntries.clear();
        boolean allNonBindUcardEntry = true;
        List cardKeys = new ArrayList();
        int count = 0;
        if (boundcardList != null) {
            Iterator iterator = boundcardList.iterator();
            while (iterator.hasNext()) {
                BoundBankCard bankCard = (BoundBankCard) iterator.next();
                Pair cardEntry = buildBankEntry(bankCard);
                this.allEntries.add(cardEntry);
                this.visibleEntries.add(cardEntry);
                cardKeys.add(cardEntry.second);
                // stop listing once maxCards bound cards have been added
                if (!TextUtils.isEmpty(bankCard.getBindId())) {
                    count++;
                    visiblePos = count;
                    if (visiblePos >= this.maxCards) {
                        allNonBindUcardEntry = false;
                        break;
                    }
                    count = visiblePos;
                }
                // Reached for each card that does not break the loop, so the flag stays true only
                // when the list is null or empty.
                allNonBindUcardEntry = false;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            this.addCardText = String.valueOf(title);
        }
        // The add-card entry is always appended to allEntries here, unlike setInfoList, which adds
        // it only when a title is given.
        Pair addCardPair = new Pair<>(Integer.valueOf(1073741952), this.addCardText);
        this.allEntries.add(addCardPair);
        cardKeys.add(addCardPair.second);

        // Removes the selected entry from the visible list, using its cardKeys index, which
        // matches its allEntries index. Example: [A,B,add] with B selected removes index 1,
        // leaving [A,add] and reporting 1. An unknown key removes index 0.
        if (!allNonBindUcardEntry) {
            this.visibleEntries.add(addCardPair);
            if (!cardKeys.contains(this.selectedKey)) {
                visiblePos = 0;
                this.visibleEntries.remove(visiblePos);
            } else {
                visiblePos = cardKeys.indexOf(this.selectedKey);
                this.visibleEntries.remove(visiblePos);
            }
        } else {
            visiblePos = 0;
        }
        if (selectionListener != null) {
            ActionCallback actionCallback = selectionListener;
            int i = 65295;
            // With no cards, 1 is reported instead of 0.
            if (allNonBindUcardEntry) {
                visiblePos = 1;
            }
            actionCallback.onAction(i, this, visiblePos);
        }
        LinearLayout linearLayout = this.selectorLayout;
        // The selector row is hidden when there are no cards.
        int i2 = allNonBindUcardEntry ? View.GONE : View.VISIBLE;
        linearLayout.setVisibility(i2);
    }

    /**
     * The tail is cleared because the entry's HTML label already contains the card tail.
     */
    public void setCurrentInfo(Pair pair) {
        currentView.setImageDrawable(resolver.getDrawable(((Integer) pair.first).intValue()), DisplayUtils.dp2px(getContext(), 16.0f), DisplayUtils.dp2px(getContext(), 16.0f));
        currentView.setText(Html.fromHtml((String) pair.second));
        tailView.setText("");
    }

    /**
     * Swaps the arrow drawable to match the enabled state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        selectorLayout.setEnabled(enabled);
        if (!enabled) {
            resolver.applyDrawable(iconView, 1073741829);
        } else {
            resolver.applyDrawable(iconView, 1073741827);
        }
    }

    /**
     * Same flow as setBounCardList, but for caller-built Pair entries. There is no card limit, and
     * the add entry exists only for a non-empty title. Empty or null input reports 1 and hides the
     * selector row.
     */
    public void setInfoList(List infoList, String title) {
        this.allEntries.clear();
        this.visibleEntries.clear();
        boolean isEmptyEntry = true;
        List cardKeys = new ArrayList();
        if (infoList != null) {
            Iterator it = infoList.iterator();
            while (it.hasNext()) {
                Pair item = (Pair) it.next();
                this.allEntries.add(item);
                this.visibleEntries.add(item);
                cardKeys.add(item.second);
                isEmptyEntry = false;
            }
        }

        Pair entry = null;
        if (!TextUtils.isEmpty(title)) {
            this.addCardText = String.valueOf(title);
            entry = new Pair<>(Integer.valueOf(1073741952), this.addCardText);
        }
        if (entry != null) {
            this.allEntries.add(entry);
            cardKeys.add(entry.second);
        }
        int pos;
        if (!isEmptyEntry) {
            pos = 0;
            if (entry != null) {
                this.visibleEntries.add(entry);
            }
            if (!cardKeys.contains(this.selectedKey)) {
                pos = 0;
                this.visibleEntries.remove(pos);
            } else {
                pos = cardKeys.indexOf(this.selectedKey);
                this.visibleEntries.remove(pos);
            }
        } else {
            pos = 0;
        }
        if (selectionListener != null) {
            selectionListener.onAction(65295, this, isEmptyEntry ? 1 : pos);
        }
        this.selectorLayout.setVisibility(isEmptyEntry ? 8 : 0);
    }

    /**
     * Selects by index into allEntries; a negative or out-of-range index does nothing. It updates
     * the selector row, refilters the visible list, notifies the adapter, and reports the same
     * index back.
     */
    public void setSelection(int index) {
        if (index >= 0 && this.allEntries != null && this.allEntries.size() > index) {
            Pair pair = (Pair) this.allEntries.get(index);
            // A separate String copy is stored; matching below uses equals, so only the content
            // matters.
            this.selectedKey = new String((String) pair.second);
            setCurrentInfo(pair);
            this.visibleEntries.clear();
            int pos2 = 0;
            for (int i = 0; i < this.allEntries.size(); i++) {
                Pair item = (Pair) this.allEntries.get(i);
                if (((String) item.second).equals(this.selectedKey)) {
                    pos2 = i;
                } else {
                    this.visibleEntries.add(item);
                }
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            if (this.selectionListener != null) {
                // With duplicate labels this is the last matching index, which may differ from the
                // index passed in.
                this.selectionListener.onAction(65295, this, pos2);
            }
        }
    }

    /**
     * An empty or null text clears the tips label and hides it; any other text shows it.
     */
    public void setTipsLabel(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            this.tipsLabel.setText("");
            this.tipsLabel.setVisibility(View.GONE);
            return;
        }
        this.tipsLabel.setText(text);
        TextView textView = this.tipsLabel;
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over the enclosing view's visibleEntries, so every refilter must be followed by
     * notifyDataSetChanged to refresh the popup.
     */
    private class CardAdapter extends BaseAdapter {

        PayPopupCreditInfo owner = PayPopupCreditInfo.this;

        public int getCount() {
            return owner.visibleEntries.size();
        }

        public Object getItem(int position) {
            return ((Pair) owner.visibleEntries.get(position)).second;
        }

        public long getItemId(int position) {
            // The id is the label's hash, so entries with equal labels get the same id.
            return (long) ((String) ((Pair) owner.visibleEntries.get(position)).second).hashCode();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PayImgTextView ctv;
            // Only PayImgTextView rows are reused; styling is applied once, when a row is created.
            if (convertView instanceof PayImgTextView) {
                ctv = (PayImgTextView) convertView;
            } else {
                ctv = new PayImgTextView(owner.getContext());
                ctv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtils.dp2px(owner.getContext(), 36.0f)));
                ctv.buildLayout(65282);
                ctv.setGravity(19);
                ctv.setTextColor(-16777216);
                ctv.setPadding(DisplayUtils.dp2px(owner.getContext(), 4.0f), 0, DisplayUtils.dp2px(owner.getContext(), 4.0f), 0);
                owner.resolver.setStateDrawables(ctv, null, new ColorDrawable(0x7FF0F0F0), null);
                ctv.setTextSize(0, DisplayUtils.sp2px(owner.getContext(), 13.3f));
                ctv.setSingleLine();
            }
            // Text and icon are set on every bind because a recycled row still holds another
            // position's content.
            ctv.setText(Html.fromHtml((String) ((Pair) owner.visibleEntries.get(position)).second));
            ctv.setImageDrawable(owner.resolver.getDrawable(((Integer) ((Pair) owner.visibleEntries.get(position)).first).intValue()), DisplayUtils.dp2px(owner.getContext(), 16.0f), DisplayUtils.dp2px(owner.getContext(), 16.0f));
            return ctv;
        }
    }
}
