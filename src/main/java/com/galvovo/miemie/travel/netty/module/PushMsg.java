/*
 * Push message with a title and content; the constructor tags it PUSH.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushMsg extends BaseMsg {
    private String title;
    private String content;

    public PushMsg() {
        setType(MsgType.PUSH);
    }
}
