/*
 * Message that carries only an order id; the constructor tags its type ORDER_PR_MISS.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderPrMissMsg extends BaseMsg {
    private String orderId;

    public OrderPrMissMsg() {
        setType(MsgType.ORDER_PR_MISS);
    }
}
