/*
 * Heartbeat message that the handler writes when the writer goes idle.
 */
package com.galvovo.miemie.travel.netty.module;

public class PingMsg extends BaseMsg{

    public PingMsg(){
        setType(MsgType.PING);
    }
}
