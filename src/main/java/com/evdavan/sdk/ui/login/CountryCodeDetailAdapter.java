/*
 * Turns a list of CountryCode items into rows that show both the country name and its code. It
 * uses the same row layout and ViewHolder reuse as the plain country adapter, with one more
 * TextView for the code. setCountryList replaces the data and redraws the list.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.ResourceUtil;

import java.util.ArrayList;

public final class CountryCodeDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied. It must be non-null for getCount and getView to work.
	 */
	private ArrayList<CountryCode> countryList;
	private LayoutInflater inflater;

	public CountryCodeDetailAdapter(Context context, ArrayList<CountryCode> list) {
		super();
		this.context = context;
		this.countryList = list;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Swaps the backing list and notifies the view so the visible rows redraw.
	 */
	public final void setCountryList(ArrayList<CountryCode> countryList) {
		this.countryList = countryList;
		notifyDataSetChanged();
	}
	
	static final class ViewHolder {
		RelativeLayout itemLayout;
		TextView countryNameView;
		TextView countryCodeView;
	}

	@Override
	public int getCount() {
		return this.countryList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.countryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids move whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent. The three views are looked up by resource name and kept
			// in the tag, so recycled rows skip the lookups.
			convertView = this.inflater.inflate(ResourceUtil.getResourceId(context, "lib_item_country_code", "layout"), null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_country_code_item", "id"));
			holder.countryNameView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_country", "id"));
			// Holds the code column, which is the only extra view compared with the plain country
			// adapter.
			holder.countryCodeView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_country_code", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String countryName = this.countryList.get(position).getName();
		String countryCode = this.countryList.get(position).getCode();
		holder.countryNameView.setText(countryName);
		// Writes the country's code next to its name.
		holder.countryCodeView.setText(countryCode);
		return convertView;
	}
}
