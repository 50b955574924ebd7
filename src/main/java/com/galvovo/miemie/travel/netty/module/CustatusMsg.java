/*
 * Order status message. The constructor fixes type to CU_STATUS, and callers fill in the order,
 * status and timestamp fields.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CustatusMsg extends BaseMsg {
    private String orderId;
    private int status;
    private int payStatus;
    private long timestamp;

    public CustatusMsg() {
        setType(MsgType.CU_STATUS);
    }
}
