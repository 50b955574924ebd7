/*
 * Reply message that wraps a ReplyClientBody; the constructor tags its type REPLY.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReplyMsg extends BaseMsg {
    private ReplyClientBody body;

    public ReplyMsg() {
        setType(MsgType.REPLY);
    }
}
