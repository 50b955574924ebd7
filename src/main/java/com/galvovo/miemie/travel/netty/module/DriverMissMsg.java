/*
 * Message that names an order and a driver; its constructor fixes type to DRIVER_MISS.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DriverMissMsg extends BaseMsg {
    private String orderId;
    private String driverId;

    public DriverMissMsg() {
        setType(MsgType.DRIVER_MISS);
    }
}
