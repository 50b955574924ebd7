/*
 * Order-received message with the order id and an untyped drvierInfo object; the constructor tags
 * it ORDER_RECIVE.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderRecMsg extends BaseMsg {
    private String orderId;
    private Object drvierInfo;

    public OrderRecMsg() {
        setType(MsgType.ORDER_RECIVE);
    }
}
