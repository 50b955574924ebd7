/*
 * Heartbeat answer message; the handler only logs receiving a PONG.
 */
package com.galvovo.miemie.travel.netty.module;

public class PongMsg extends BaseMsg{

    public PongMsg(){
        setType(MsgType.PONG);
    }
}
