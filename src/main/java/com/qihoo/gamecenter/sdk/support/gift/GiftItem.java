package com.qihoo.gamecenter.sdk.support.gift;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * One gift of the user's gift list: {"id","title","description","content","code","badge"}. A gift
 * without a title, or one already listed (its id is in the filter), is not valid.
 */
public class GiftItem {
	public String id;
	public String title;
	public String description;
	public String content;
	public String activationCode;
	public boolean hasBadge;
	public String badgeText;
	private boolean valid;

	public void parse(JSONObject json, HashSet filterIds) {
		this.id = json.optString("id", "");
		this.title = json.optString("title", "");
		this.description = json.optString("description", "");
		this.content = json.optString("content", "");
		this.activationCode = json.optString("code", "");
		this.badgeText = json.optString("badge", "");
		this.hasBadge = !TextUtils.isEmpty(this.badgeText);
		this.valid = !TextUtils.isEmpty(this.title) && (filterIds == null || filterIds.add(this.id));
	}

	public boolean isValid() {
		return this.valid;
	}
}
