/*
 * Holds one TCP channel to the push server. startNetty connects, the typed send methods turn a
 * message into JSON with Gson and write it, and closeChannel closes the channel. Every send checks
 * isOpen first, so a message sent while disconnected is dropped, and only locationSend tells the
 * caller.
 */
package com.galvovo.miemie.travel.netty;

import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.netty.module.BaseMsg;
import com.galvovo.miemie.util.ServerAddress;
import com.google.gson.Gson;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

/**
 * 推送长连接：收发 JSON 文本，服务端每行一条；写空闲时 NettyClientHandler 发心跳
 */
public class NettyClientBootstrap {
    /**
     * Gson is thread-safe, so one instance serves all sends.
     */
    private static Gson gson = new Gson();
    private Bootstrap bootstrap = new Bootstrap();
    private SocketChannel socketChannel;

    public NettyClientBootstrap() {
        // A single event-loop thread serves the channel and is reused by every later connect.
        bootstrap.group(new NioEventLoopGroup(1)).channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // After 10 s without writes an idle event fires. Incoming bytes are split
                        // on newlines, up to 65536 per line, then decoded as UTF-8, and outgoing
                        // strings are encoded as UTF-8.
                        ch.pipeline().addLast(new IdleStateHandler(0, 10, 0), new LineBasedFrameDecoder(65536),
                                new StringDecoder(CharsetUtil.UTF_8), new StringEncoder(CharsetUtil.UTF_8), new NettyClientHandler());
                    }
                });
    }

    public void startNetty() throws InterruptedException {
        // An active channel is kept, so calling again does nothing.
        if (isOpen()) {
            return;
        }
        ChannelFuture future = bootstrap.connect(ServerAddress.push(AppConstant.TCP_ip, AppConstant.TCP_port));
        socketChannel = (SocketChannel) future.channel();
        // 调用方连上后马上要发消息；连接线程里（断线重连）不能等
        if (!socketChannel.eventLoop().inEventLoop()) {
            // The result is ignored, so after a failed or 5 s timed-out connect isOpen stays false
            // and sends return false. Waiting on the event loop itself would block the thread that
            // completes the connect.
            future.await(5000);
        }
    }

    public void closeChannel() {
        if (socketChannel != null) {
            socketChannel.close();
        }
    }

    public boolean isOpen() {
        return socketChannel != null && socketChannel.isActive();
    }

    private boolean send(BaseMsg msg) {
        if (!isOpen()) {
            return false;
        }
        // The write is asynchronous, so true means queued, not delivered.
        socketChannel.writeAndFlush(gson.toJson(msg));
        return true;
    }

    public void custatusSend(BaseMsg msg) {
        send(msg);
    }

    public boolean locationSend(BaseMsg msg) {
        return send(msg);
    }

    public void orderSend(BaseMsg msg) {
        send(msg);
    }

    public void orderCancel(BaseMsg msg) {
        send(msg);
    }

    public void historySend(BaseMsg msg) {
        send(msg);
    }

    public void cusubscribeSend(BaseMsg msg) {
        send(msg);
    }
}
