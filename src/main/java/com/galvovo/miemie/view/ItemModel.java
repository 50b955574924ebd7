package com.galvovo.miemie.view;

/**
 * 充值金额格子：type 1001 为金额（data 如 "20元"），1002 为其他金额（data 为 null）
 */
public class ItemModel {
    public static final int AMOUNT = 1001;
    public static final int OTHER = 1002;
    public int type;
    /**
     * Object, so both an amount text and null fit.
     */
    public Object data;

    public ItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
