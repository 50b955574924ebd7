/*
 * Cancellation notice with the reason, sender, contact and the trip's start and end addresses. The
 * constructor sets type to ORDER_CANCEL so receivers can tell it apart.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderCancelMsg extends BaseMsg {
    private String orderId;
    private String reason;
    private String fromUser;
    private String cu_phone;
    private String nickname;
    private String startAdd;
    private String endAdd;
    private long time;

    public OrderCancelMsg() {
        setType(MsgType.ORDER_CANCEL);
    }
}
