/*
 * New-order message holding the order id, the start and end addresses with their coordinates, the
 * customer phone, a nickname, a time and an amount; the constructor tags it ORDER.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderMsg extends BaseMsg {
    private String orderId;
    private String startAdd;
    private String endAdd;
    private String cu_phone;
    private String nickname;
    private long time;
    private double amount;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;

    public OrderMsg() {
        setType(MsgType.ORDER);
    }
}
