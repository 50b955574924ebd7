/*
 * Message without fields; its constructor sets the type to DISCONNECT.
 */
package com.galvovo.miemie.travel.netty.module;

public class DisconnectMsg extends BaseMsg{

    public DisconnectMsg(){
        setType(MsgType.DISCONNECT);
    }
}
