/*
 * Adds the target user and access token to the order message. This constructor runs after
 * OrderMsg's, so type ends as ORDER_ASSIGN.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

/**
 *    订单派车：发给指定司机的订单
 */
@Getter
@Setter
public class OrderAssignMsg extends OrderMsg {
    private String connectUser;
    private String accessToken;

    public OrderAssignMsg() {
        setType(MsgType.ORDER_ASSIGN);
    }
}
