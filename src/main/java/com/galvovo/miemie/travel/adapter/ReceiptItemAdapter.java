/*
 * Fills one receipt row per map with its time, head and amount values, reusing recycled rows.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;

import java.util.List;
import java.util.Map;

//开票记录，缺少的字段显示为空
public class ReceiptItemAdapter extends BaseAdapter {
	private List<Map> list;
	private Context context;

	public ReceiptItemAdapter(Context context, List<Map> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root, the row's own layout_* attributes are dropped and the row is not
			// attached here.
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_item_receipt, null);
		}
		Map item = getItem(position);
		setText(convertView, R.id.tv_receipt_time, item.get("time"));
		setText(convertView, R.id.tv_receipt_head, item.get("head"));
		setText(convertView, R.id.tv_receipt_amount, item.get("amount"));
		return convertView;
	}

	/**
	 * Shows any value through toString, so an amount of 12.5 shows as 12.5, and null shows as
	 * empty text.
	 */
	private void setText(View row, int id, Object value) {
		((TextView) row.findViewById(id)).setText(value == null ? "" : value.toString());
	}
}
