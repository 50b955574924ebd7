/*
 * Reply body that adds one read-only clientInfo string, which can only be set through the
 * constructor.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;

@Getter
public class ReplyClientBody extends ReplyBody {

    private static final long serialVersionUID = 1L;
    private String clientInfo;

    public ReplyClientBody(String clientInfo) {
        this.clientInfo = clientInfo;
    }
}
