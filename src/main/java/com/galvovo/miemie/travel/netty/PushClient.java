/*
 * Static facade over a single NettyClientBootstrap kept in a static field, which
 * NettyClientHandler also reads to reconnect. create must run before any other method, because
 * each of them dereferences the stored bootstrap. start connects and prints any
 * InterruptedException instead of rethrowing it. The send methods pass the message straight to the
 * matching bootstrap method.
 */
package com.galvovo.miemie.travel.netty;

import com.galvovo.miemie.travel.netty.module.BaseMsg;

public class PushClient {

    private static NettyClientBootstrap bootstrap;
    public static NettyClientBootstrap getBootstrap() {
        return bootstrap;
    }

    public static void setBootstrap(NettyClientBootstrap bootstrap) {
        PushClient.bootstrap = bootstrap;
    }


    /**
     * Each call builds a fresh bootstrap and replaces the one stored before.
     */
    public static void create(){
        NettyClientBootstrap bootstrap = new NettyClientBootstrap();
        setBootstrap(bootstrap);
    }
    public static void start(){
        NettyClientBootstrap bootstrap = getBootstrap();
        try {
            bootstrap.startNetty();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setBootstrap(bootstrap);
    }
    //关闭通道
    public static void close(){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.closeChannel();
        setBootstrap(bootstrap);
    }

    public static boolean isOpen(){
        NettyClientBootstrap bootstrap = getBootstrap();
        return  bootstrap.isOpen();
    }

    public static void custatusSend(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.custatusSend(baseMsg);
    }

    /**
     * Returns the bootstrap's own boolean result for the location send.
     */
    public static boolean locationSend(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        return bootstrap.locationSend(baseMsg);
    }

    public static void orderSend(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.orderSend(baseMsg);
    }


    public static void orderCancel(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.orderCancel(baseMsg);
    }

    public static void historySend(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.historySend(baseMsg);
    }
    public static void cusubscribeSend(BaseMsg baseMsg){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.cusubscribeSend(baseMsg);
    }
}
