/*
 * Order-end message with the order id, cost and two time values; the constructor tags its type
 * ORDER_END.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderEndMsg extends BaseMsg {
    private String orderId;
    private double cost;
    private long startTime;
    private long time;

    public OrderEndMsg() {
        setType(MsgType.ORDER_END);
    }
}
