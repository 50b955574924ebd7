/*
 * Record of a client's id, device token and type, with getters only and no setters; createDate
 * holds the time of construction.
 */
package com.galvovo.miemie.travel.netty.module;

import java.util.Date;

import lombok.Getter;

@Getter
public class NettyChannel {
    private String clientId;
    private String deviceToken;
    private int type;
    private Date createDate = new Date();

    public NettyChannel(String clientId, String deviceToken, int type) {
        this.clientId = clientId;
        this.deviceToken = deviceToken;
        this.type = type;
    }
}
