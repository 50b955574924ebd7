/*
 * Binds trip orders to recycled list rows showing a status label, a formatted time and the start
 * and end addresses. The label is chosen by comparing order_status with the AppConstant states and
 * the literal 9. A status that matches none of them leaves the label untouched. Any exception
 * while binding is swallowed, and the row is returned as far as it was filled.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class TravelItemAdapter extends BaseAdapter {
	private List<OrderInfo> list;
	private Context context;

	/**
	 * Keeps the caller's list reference, so TravelListActivity can refill that list and the rows
	 * follow after a notify.
	 */
	public TravelItemAdapter(Context context, List<OrderInfo> list) {
		this.list = list;
		this.context = context;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// Rows are inflated only when there is none to recycle, and the ViewHolder tag avoids
			// repeated findViewById on reused rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.travel_item_travel, null);

				// 获取控件实例
				holder.tv_order_state = (TextView) convertView
						.findViewById(R.id.tv_order_state);		//订单状态
				holder.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);	//预约时间
				holder.tv_startAddr = (TextView) convertView
						.findViewById(R.id.tv_startAddr);	//出发地址
				holder.tv_endAddr = (TextView) convertView
						.findViewById(R.id.tv_endAddr);		//结束地址

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			OrderInfo orderInfo = getItem(position);
			int orderState = orderInfo.getOrder_status();

			if (orderState == AppConstant.WAIT_ORDER) {
				holder.tv_order_state.setText("派单中");
			} else if (orderState == AppConstant.WAIT_DRIVER) {
				holder.tv_order_state.setText("已接单");
			} else if (orderState == AppConstant.ON_TRAVEL) {
				holder.tv_order_state.setText("行程中");
			} else if (orderState == AppConstant.TRAVEL_END) {
				holder.tv_order_state.setText("未支付");
			} else if (orderState == AppConstant.CANCEL_ORDER) {
				holder.tv_order_state.setText("已取消");
			} else if(orderState == AppConstant.ORDER_COMPLETE) {
				holder.tv_order_state.setText("已完成");
			} else if (orderState == AppConstant.ORDER_FAIL) {
				holder.tv_order_state.setText("预约失败");
			} else if (orderState == 9){
				holder.tv_order_state.setText("待评价");
			}

			// show_time goes through Long.valueOf and is formatted as epoch milliseconds in the
			// device's default time zone, as month, day, hour and minute. A non-numeric value
			// throws, and the two addresses are then not set.
			SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm");
			holder.tv_order_time.setText(sf.format(Long.valueOf(orderInfo.getShow_time())));
			holder.tv_startAddr.setText(orderInfo.getStart_poinit());
			holder.tv_endAddr.setText(orderInfo.getEnd_point());
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_order_state;
		private TextView tv_order_time;
		private TextView tv_startAddr;
		private TextView tv_endAddr;
	}

}
