/*
 * Carries one position report for an order, with heading, speed and timestamp; the constructor
 * fixes type to LOCATION.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LocationMsg extends BaseMsg {
    private String orderId;
    private String connectUser;
    private double latitude;
    private double longitude;
    private float direction;
    private float speed;
    private long timestamp;

    public LocationMsg() {
        setType(MsgType.LOCATION);
    }
}
