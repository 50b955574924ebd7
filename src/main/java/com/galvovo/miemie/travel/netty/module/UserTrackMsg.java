/*
 * User-track message with boxed start and current times, so either can be null; the constructor
 * tags it USER_TRACK.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserTrackMsg extends BaseMsg {
    private Long startTime;
    private Long time;

    public UserTrackMsg() {
        setType(MsgType.USER_TRACK);
    }
}
