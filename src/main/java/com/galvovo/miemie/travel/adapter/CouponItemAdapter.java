/*
 * Binds coupon entries to recycled list rows, showing a title, a description and a price whose
 * parts get different text appearance spans. Couponstype "1" and "2" are drawn the same way, as an
 * amount prefixed with ¥. Couponstype "0" is drawn as a discount value suffixed with 折. In each
 * case the first '.' is the split point, so the whole part is styled apart from the fraction and
 * the symbols. setList swaps the backing list, and an exception while binding a row is printed and
 * the row is still returned.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.travel.module.CouponsInfo;

import java.util.List;

public class CouponItemAdapter extends BaseAdapter {
    private List<CouponsInfo> list;
    private Context context;

    public CouponItemAdapter(Context context, List<CouponsInfo> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller has to notify for the
     * list view to show the new entries.
     */
    public void setList(List<CouponsInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so the layout is inflated and
            // its TextViews are cached in a ViewHolder tag. Recycled rows reuse that tag and skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.travel_item_coupon, null);

                // 获取控件实例
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_takecar);
                holder.context = (TextView) convertView
                        .findViewById(R.id.tv_takecar_time);
                holder.price = (TextView) convertView
                        .findViewById(R.id.tv_couponprice);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // 设置TextView标签的文本
            holder.context.setText(list.get(position).getContext());
            String s = list.get(position).getPrice();
            holder.title.setText(list.get(position).getTitle());
            // The type is compared as a string. A null type throws into the catch below and leaves
            // that row's price unset.
            if (list.get(position).getCouponstype().equals("1")) {
                s = "¥" + s;
                // For ¥12.5 the dot is at 3, so ¥ (0 to 1) and .5 (3 to 5) get textSizestyle3 and
                // 12 (1 to 3) gets textSizestyle. For ¥20 there is no dot, i is 3 and the last
                // span covers nothing.
                int i = s.contains(".") ? s.indexOf(".") : s.length();

                Spannable Word = new SpannableString(s);
                //textSizestyle3     0~1  价钱符号

                Word.setSpan(
                        new TextAppearanceSpan(context, R.style.textSizestyle3),
                        0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);

                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), i, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);
                holder.price.setText(Word);

            } else if (list.get(position).getCouponstype().equals("0")) {

                s = s + "折";
                // Without a dot, i is length minus 1, so only the trailing 折 gets the small style:
                // 8折 gives i 1 and styles 8 with textSizestyle. 8.5折 also gives i 1, so .5折 takes
                // textSizestyle3.
                int i = s.contains(".") ? s.indexOf(".") : s.length() - 1;
                Spannable Word = new SpannableString(s);
                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);
                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), i, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);
                holder.price.setText(Word);
            } else if (list.get(position).getCouponstype().equals("2")) {
                // Type 2 builds the same ¥ string and the same spans as type 1.
                s = "¥" + s;
                int i = s.contains(".") ? s.indexOf(".") : s.length();

                Spannable Word = new SpannableString(s);
                //textSizestyle3     0~1  价钱符号
                Word.setSpan(
                        new TextAppearanceSpan(context, R.style.textSizestyle3),
                        0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);

                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Word.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), i, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.price.setText(Word, TextView.BufferType.SPANNABLE);
                holder.price.setText(Word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches a row's views across recycling; it is stored as that row's tag.
     */
    private class ViewHolder {
        private TextView title;
        private TextView context;
        private String couponstype;
        private TextView price;
    }
}
