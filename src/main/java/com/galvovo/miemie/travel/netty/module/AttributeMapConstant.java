/*
 * Defines the channel attribute key under which each connection's NettyChannel is kept.
 */
package com.galvovo.miemie.travel.netty.module;

import io.netty.util.AttributeKey;

public class AttributeMapConstant {
    public final static AttributeKey<NettyChannel> NETTY_CHANNEL_KEY = AttributeKey.valueOf("netty.channel");
}
