/*
 * Builds a date picker dialog at the bottom of the screen, with year, month and day wheels and
 * cancel and done buttons. builder captures today's date and fills the wheels so that dates before
 * today are not offered in the current year and month. If setNianYueRi was called first, it
 * preselects that date instead. Choosing a year refills the month wheel, and choosing a month
 * refills the day wheel. The static TimeCount reads the chosen date as year/month/day. The wheels
 * are static fields, so TimeCount reads whichever instance last ran builder.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyDataPickerViewDialog {
    private Context context;
    private TextView tv_dataset_title, tv_dataset_cancel, tv_dataset_done, tv_year, tv_month, tv_day;
    private Dialog dialog;//自定义dialog
    private Display display;
    /**
     * Static and shared by every instance; each builder call replaces them, and TimeCount reads
     * them without an instance.
     */
    private static MyAnotherPickerView pv_year, pv_month, pv_day;

    private static StringBuilder builder = null;
    /**
     * Today's year, 1-based month and day of month, captured in builder and compared against by
     * the select listeners.
     */
    private int nian, yue, ri;
    /**
     * The preset date from setNianYueRi, with a month of 1 to 12; n of 0 means no preset.
     */
    private int n, y, r;

    public MyDataPickerViewDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }


    /**
     * Must be called before builder to take effect. Passing 0 as the year keeps the no-preset
     * path.
     */
    public void setNianYueRi(int one, int two, int three) {
        this.n = one;
        this.y = two;
        this.r = three;
    }

    public MyDataPickerViewDialog builder() {
        final View view = LayoutInflater.from(context).inflate(R.layout.vacation_data_dialog,
                null);
        final LinearLayout lLayout_bg_customroom = (LinearLayout) view.findViewById(R.id.ll_vacation_data_picker);
        pv_year = (MyAnotherPickerView) view.findViewById(R.id.pv_year);
        pv_month = (MyAnotherPickerView) view.findViewById(R.id.pv_month);
        pv_day = (MyAnotherPickerView) view.findViewById(R.id.pv_day);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        tv_dataset_title = (TextView) view.findViewById(R.id.tv_dataset_title);
        tv_dataset_cancel = (TextView) view.findViewById(R.id.tv_dataset_cancel);
        tv_dataset_done = (TextView) view.findViewById(R.id.tv_dataset_done);

        // 定义自定义Dialog Style
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        Window window = dialog.getWindow();
        // 设置窗口位置和弹出动画
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.alert_anim_style);
        // 将view添加到Dialog中
        dialog.setContentView(view);

        // Stretches the picker background to the full display width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        lLayout_bg_customroom.setLayoutParams(params);

        tv_year.setText("Year");
        tv_month.setText("Month");
        tv_day.setText("Date");

        // Sets opaque white as an ARGB colour.
        tv_month.setTextColor(0xffffffff);
        tv_year.setTextColor(0xffffffff);
        tv_day.setTextColor(0xffffffff);

        List<String> data_one = new ArrayList<>();
        List<String> data_two = new ArrayList<>();
        List<String> data_three = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        nian = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 to match the wheel labels.
        yue = now.get(Calendar.MONTH) + 1;
        ri = now.get(Calendar.DATE);
        // For a current year Y, the list runs Y to Y+30 and then Y-30 to Y-1. That is 61 entries,
        // with the current year first.
        for (int one = nian; one <= nian + 30; one++) {//获取前30年和后30年的数据；
            data_one.add(one + "");
        }
        for (int one = nian - 30; one < nian; one++) {
            data_one.add(one + "");
        }
        // With no preset, the months start at the current month and the days at today, always up
        // to 31. For example, on the 28th the day wheel holds 28 to 31.
        if (this.n == 0) {
            for (int two = yue; two <= 12; two++) {
                if (two < 10) {
                    data_two.add("0" + two);
                } else {
                    data_two.add("" + two);
                }
            }
            for (int three = ri; three <= 31; three++) {
                if (three < 10) {
                    data_three.add("0" + three);
                } else {
                    data_three.add("" + three);
                }
            }
        } else {
            // With a preset, months are trimmed to start at the current month only when the preset
            // matches the current year and month. Otherwise the wheel holds all 12.
            if (nian == n && yue == y) {//判断月份当前月后
                for (int two = yue; two <= 12; two++) {
                    if (two < 10) {
                        data_two.add("0" + two);
                    } else {
                        data_two.add("" + two);
                    }
                }
            } else {
                for (int two = 1; two <= 12; two++) {
                    if (two < 10) {
                        data_two.add("0" + two);
                    } else {
                        data_two.add("" + two);
                    }
                }
            }
            // Days are trimmed to start from today only when the preset is exactly today.
            if (nian == n && yue == y && ri == r) {
                for (int three = ri; three <= 31; three++) {
                    if (three < 10) {
                        data_three.add("0" + three);
                    } else {
                        data_three.add("" + three);
                    }
                }
            } else {
                for (int three = 1; three <= 31; three++) {
                    if (three < 10) {
                        data_three.add("0" + three);
                    } else {
                        data_three.add("" + three);
                    }
                }
            }
        }

        // Any year other than the current one gets all 12 months, while the current year starts at
        // the current month.
        pv_year.setOnSelectListener(new MyAnotherPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                List<String> data_two = new ArrayList<>();
                if (Integer.parseInt(text) != nian) {
                    for (int two = 1; two <= 12; two++) {
                        if (two < 10) {
                            data_two.add("0" + two);
                        } else {
                            data_two.add("" + two);
                        }
                    }
                } else {
                    for (int two = yue; two <= 12; two++) {
                        if (two < 10) {
                            data_two.add("0" + two);
                        } else {
                            data_two.add("" + two);
                        }
                    }
                }
                pv_month.setData(data_two);
            }
        });

        pv_month.setOnSelectListener(new MyAnotherPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                List<String> data_three = new ArrayList<>();
                // Parses the year wheel's current text. These locals n and y shadow the preset
                // fields.
                int n = Integer.parseInt(pv_year.getTextcontent());//值拿到年和月；
                int y = Integer.parseInt(text);
                // Only the current year and month start at today. For example, with ri at 9, the
                // day wheel holds "09" to "31".
                if (n == nian && y == yue) {
                    for (int three = ri; three <= 31; three++) {
                        if (three < 10) {
                            data_three.add("0" + three);
                        } else {
                            data_three.add("" + three);
                        }
                    }
                } else {
                    for (int three = 1; three <= 31; three++) {
                        if (three < 10) {
                            data_three.add("0" + three);
                        } else {
                            data_three.add("" + three);
                        }
                    }
                }
                pv_day.setData(data_three);
            }
        });
        // Passes each preset along with its list, zero-padded to match the list entries. For
        // example, month 3 becomes "03".
        if (this.n != 0) {
            pv_year.setData2(data_one, String.valueOf(n));
            pv_month.setData2(data_two, y < 10 ? "0" + y : "" + y);
            pv_day.setData2(data_three, r < 10 ? "0" + r : "" + r);
        } else {
            pv_year.setData(data_one);
            pv_month.setData(data_two);
            pv_day.setData(data_three);
        }
        return this;
    }

    public MyDataPickerViewDialog setTitle(String title) {
        tv_dataset_title.setText(title);
        return this;
    }

    /**
     * The caller's listener runs before the dialog is dismissed, and it must not be null.
     */
    public MyDataPickerViewDialog selectCancel(final View.OnClickListener listener) {
        tv_dataset_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * The caller's listener runs first, so it can read the date through TimeCount while the wheels
     * still hold it. Then the dialog closes.
     */
    public MyDataPickerViewDialog selectDone(final View.OnClickListener listener) {
        tv_dataset_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Joins the three wheel texts with slashes. For example, month 03 and day 07 give the year
     * text followed by /03/07.
     */
    public static String TimeCount() {
        builder = new StringBuilder();
        String s_one = pv_year.getTextcontent();
        String s_two = pv_month.getTextcontent();
        String s_three = pv_day.getTextcontent();
        builder.append(s_one).append("/" + s_two).append("/" + s_three);
        return builder.toString();
    }


    public void show() {
        dialog.show();
    }
}
