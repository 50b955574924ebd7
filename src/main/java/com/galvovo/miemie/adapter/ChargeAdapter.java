/*
 * Grid of top-up amounts in which one cell is selected at a time. Fixed cells hold amount labels,
 * and an OTHER cell is an EditText for a free amount. Bound item views are remembered by position
 * in views, so select can update every cell's highlight without rebinding. getChargeValue reads
 * either the chosen label or the typed text. replaceAll resets the items, the remembered views and
 * the selection to the first cell.
 */
package com.galvovo.miemie.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.view.ItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值金额表格：点选一个金额，或在“其他金额”里输入
 */
public class ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ItemModel> list = new ArrayList<>();
    /**
     * Maps each position to its last bound view. It is cleared in replaceAll so views from old
     * items are no longer highlighted.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Defaults to the first cell, which is selected again after every replaceAll.
     */
    private int selected;//选中的格子
    private String other = "";//输入的其他金额

    public void replaceAll(List<ItemModel> items) {
        list.clear();
        list.addAll(items);
        views.clear();
        selected = 0;
        notifyDataSetChanged();
    }

    //选中的充值金额（元），没有时为0
    public double getChargeValue() {
        // An empty list has no selected cell, so 0 is returned before list.get could throw.
        if (list.isEmpty()) {
            return 0;
        }
        ItemModel item = list.get(selected);
        try {
            // Example: a selected cell labelled "100元" has its unit removed and returns 100.0. The
            // OTHER cell parses its typed text, so empty text or "abc" returns 0 through the
            // NumberFormatException branch.
            return Double.parseDouble(item.type == ItemModel.OTHER ? other : item.data.toString().replace("元", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void select(int position) {
        selected = position;
        // Only views bound so far are in views. Each is flagged selected exactly when its key
        // equals position.
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setSelected(views.keyAt(i) == position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is also the view type, so OTHER items get the EditText layout.
        return list.get(position).type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ItemModel.OTHER) {
            return new TwoViewHolder(inflater.inflate(R.layout.item_charge_other, parent, false));
        }
        return new OneViewHolder(inflater.inflate(R.layout.item_charge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Recorded so select can reach this view later.
        views.put(position, holder.itemView);
        // The current selection is applied on bind because the holder may be recycled from another
        // cell.
        holder.itemView.setSelected(position == selected);
        if (holder instanceof TwoViewHolder) {
            EditText et = (EditText) holder.itemView;
            et.setText(other);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing stores the amount and selects the OTHER cell, so any edit makes the
                    // typed value the one getChargeValue returns.
                    other = s.toString();
                    select(position);
                }
            });
        } else {
            ((TextView) holder.itemView).setText(list.get(position).data.toString());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a fixed cell selects it. The typed other amount is kept but not
                    // read while a fixed cell is selected.
                    select(position);
                }
            });
        }
    }

    //金额格子
    static class OneViewHolder extends RecyclerView.ViewHolder {
        OneViewHolder(View itemView) {
            super(itemView);
        }
    }

    //其他金额格子
    static class TwoViewHolder extends RecyclerView.ViewHolder {
        TwoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
