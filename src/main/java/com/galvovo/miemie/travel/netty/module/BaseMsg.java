/*
 * Base of push messages; subclasses fix type in their constructors, and Lombok adds the accessors.
 */
package com.galvovo.miemie.travel.netty.module;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 *    推送消息的基类，type 是消息类型
 */
@Getter
@Setter
public class BaseMsg implements Serializable {
    private MsgType type;
    private int cdType;
}
