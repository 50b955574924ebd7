/*
 * Message that carries only an order id; the constructor tags its type ORDER_START.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderStartMsg extends BaseMsg {
    private String orderId;

    public OrderStartMsg() {
        setType(MsgType.ORDER_START);
    }
}
