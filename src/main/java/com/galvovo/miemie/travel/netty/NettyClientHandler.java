/*
 * Handles one client push connection that exchanges JSON text with a server. Each incoming string
 * is first parsed as BaseMsg only to read its type. Depending on the type, the handler answers on
 * the same channel, or re-parses the text into its concrete class, or broadcasts the raw text
 * through Android Intents to MAIN_RECEIVER or SERVICE_RECEIVER. On writer-idle events it sends a
 * PING at most once per 30 seconds. When the channel goes inactive, it reconnects through the
 * bootstrap held in PushClient.
 */
package com.galvovo.miemie.travel.netty;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.netty.module.AttributeMapConstant;
import com.galvovo.miemie.travel.netty.module.BaseMsg;
import com.galvovo.miemie.travel.netty.module.CustatusMsg;
import com.galvovo.miemie.travel.netty.module.LocationMsg;
import com.galvovo.miemie.travel.netty.module.LoginMsg;
import com.galvovo.miemie.travel.netty.module.NettyChannel;
import com.galvovo.miemie.travel.netty.module.OrderRecMsg;
import com.galvovo.miemie.travel.netty.module.PingMsg;
import com.galvovo.miemie.travel.netty.module.PushMsg;
import com.galvovo.miemie.travel.netty.module.ReplyClientBody;
import com.galvovo.miemie.travel.netty.module.ReplyMsg;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.Attribute;
import io.netty.util.ReferenceCountUtil;

public class NettyClientHandler extends SimpleChannelInboundHandler<String> {
    /**
     * Minimum gap between pings, 30,000 ms; after a ping at T, a writer-idle event at T+20,000 is
     * skipped and one at T+31,000 sends another.
     */
    public  static final int MIN_PING_INTERVAL = 1000*30;
    /**
     * A single Gson is shared by every handler instance and by dealIntent for both parsing and
     * writing.
     */
    private static Gson gson = new Gson();
    /**
     * Per-handler timestamp of the last ping, so throttling applies separately to each handler
     * instance.
     */
    private long lastPingTime = 0;
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Only WRITER_IDLE has a case; READER_IDLE and ALL_IDLE fall through the switch
            // without action.
            switch (e.state()){
                case WRITER_IDLE:
                    long currentTime = System.currentTimeMillis();
                    // lastPingTime starts at 0, so the first writer-idle event always sends a
                    // ping.
                    if (currentTime - lastPingTime > MIN_PING_INTERVAL) {
                        lastPingTime = System.currentTimeMillis();
                        PingMsg pingMsg= new PingMsg();
                        // The ping is written as a JSON string, the same form every outgoing
                        // message in this handler takes.
                        ctx.writeAndFlush(gson.toJson(pingMsg));
                        System.out.println("send ping to server----------");
                    }
                    break;
            }
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {//建立连接后调用的方法
        Channel incoming = ctx.channel();
        System.out.println("SimpleChatClient  channelActive :" + incoming.remoteAddress()+"在线  "+incoming.id());
        // Stores one NettyChannel per connection under the shared key; messageReceived later reads
        // it back from the same key.
        Attribute<NettyChannel> attr = ctx.attr(AttributeMapConstant.NETTY_CHANNEL_KEY);
        NettyChannel nChannel = attr.get();
        if(null == nChannel){
            NettyChannel newNChannel = new NettyChannel("1111111111Client","1111111DeviceTolen",1);
            // setIfAbsent keeps a value that another thread may have stored between the get and
            // this call.
            attr.setIfAbsent(newNChannel);
        }else{
            System.out.println("attributeMap 中是有值的");
            System.out.println(nChannel.getClientId() + "=======" + nChannel.getCreateDate());
        }

        System.out.println("HelloWorldC0ientHandler Active");
        // Passes the activation on so later handlers in the pipeline also see it.
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        System.out.println("重连了。---------");
        // Reconnects with the bootstrap stored in PushClient, so PushClient.create must have run
        // earlier; an InterruptedException from startNetty propagates out of this method.
        NettyClientBootstrap bootstrap = PushClient.getBootstrap();
        bootstrap.startNetty();
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {//捕捉到异常
        // Forwards the exception to the next handler before logging it here.
        super.exceptionCaught(ctx, cause);
        System.out.println("出现异常了。。。。。。。。。。。。。");
        cause.printStackTrace();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext channelHandlerContext, String message) throws Exception {
        System.out.println("messageReceived msg  ----------"+message);
        // This first parse only supplies the type; cases that need more fields parse the same text
        // again into their concrete class.
        BaseMsg baseMsg = gson.fromJson(message,BaseMsg.class);
        Attribute<NettyChannel> attr = channelHandlerContext.attr(AttributeMapConstant.NETTY_CHANNEL_KEY);
        NettyChannel nChannel = attr.get();
        // Expects channelActive to have stored the NettyChannel already, since getClientId is
        // called without a null check.
        System.out.println("nChannel  ＋＋＋＋＋＋＋＋＋ ----------"+nChannel.getClientId());
        switch (baseMsg.getType()) {

            case CU_STATUS:
                // The CU_STATUS reply is built from fixed values and takes nothing from the
                // incoming message.
                CustatusMsg custatusMsg = new CustatusMsg();
                custatusMsg.setOrderId("0001");
                custatusMsg.setStatus(1);
                custatusMsg.setPayStatus(0);
                System.out.println("CU_STATUS-----------------"+custatusMsg.toString());
                channelHandlerContext.writeAndFlush(gson.toJson(custatusMsg));

                break;

            case ORDER_RECIVE:
                OrderRecMsg orderRecMsg = gson.fromJson(message, OrderRecMsg.class);
                //保存订单ID
                LocationApplication.runningOrders.add(orderRecMsg.getOrderId());
                //通知  司机消息
                dealIntent(message);
                System.out.println("ORDER_RECIVE msg: " + orderRecMsg.getDrvierInfo());
                break;
            case REPLY:
                //消息返回
                ReplyMsg replyMsg = gson.fromJson(message, ReplyMsg.class);
                ReplyClientBody clientBody = replyMsg.getBody();
                System.out.println("receive client msg: " + clientBody.getClientInfo());
                break;

            case LOCATION:
                //司机位置
                LocationMsg locationMsg = gson.fromJson(message,LocationMsg.class);

                //通知  司机消息
                Intent intent=new Intent(AppConstant.MAIN_RECEIVER);
                // LOCATION carries the same extras as dealIntent, the type in a bundle and the raw
                // JSON under "baseMsg", but it goes to MAIN_RECEIVER instead.
                Bundle bundle=new Bundle();
                bundle.putSerializable("type",baseMsg.getType());
                intent.putExtras(bundle);
                intent.putExtra("baseMsg",message);
                LocationApplication.getInstance().getContext().sendBroadcast(intent);

                System.out.println("receive client LOCATION msg: " + locationMsg.getTimestamp());
                break;
            case LOGIN:
                // LOGIN echoes the parsed message back after filling in token, password and user
                // name.
                LoginMsg loginMsg = gson.fromJson(message,LoginMsg.class);
                loginMsg.setAccessToken("android-token");
                loginMsg.setPassword("PASSWORD_PLACEHOLDER");loginMsg.setUserName("sample-user");
                channelHandlerContext.writeAndFlush(gson.toJson(loginMsg));

                break;
            case PONG:
                System.out.println("receive ping from server----------");
                break;
            case ASK:
                // An ASK from the server is answered with a REPLY that carries a client-info body.
                ReplyClientBody replyClientBody = new ReplyClientBody("client info **** !!!");
                ReplyMsg replyMsgToServer = new ReplyMsg();
                replyMsgToServer.setBody(replyClientBody);
                channelHandlerContext.writeAndFlush(gson.toJson(replyMsgToServer));
                break;
            case PUSH:
                PushMsg pushMsg =gson.fromJson(message,PushMsg.class);
                System.out.println(pushMsg.getTitle()+" , "+pushMsg.getContent());
                Intent intentPush=new Intent(AppConstant.MAIN_RECEIVER);
                // The PUSH broadcast carries only a "data" extra with a random suffix; the title
                // and content are only printed.
                intentPush.putExtra("data","yes i am data"+Math.random());
                LocationApplication.getInstance().getContext().sendBroadcast(intentPush);
                break;
            // ORDER_END, ORDER_START, DRIVER_MISS, DISCONNECT and ORDER_PR_MISS all forward the
            // raw text unchanged to SERVICE_RECEIVER.
            case ORDER_END:
                dealIntent(message);
                break;
            case ORDER_START:
                dealIntent(message);
                break;
            case DRIVER_MISS:
                dealIntent(message);
                break;
            case DISCONNECT:
                //链接中断
                dealIntent(message);
                break;
            case ORDER_PR_MISS:
                dealIntent(message);
                break;

            default:
                // Types without a case, such as PING, ORDER or REGISTER, are only logged.
                System.out.println("default.........."+baseMsg.getType()+";"+message);
                break;
        }
        // ReferenceCountUtil.release has an effect only when the object is ReferenceCounted; for
        // any other object it returns false.
        ReferenceCountUtil.release(baseMsg);
    }

    // 将原始消息连同类型一起广播给 SERVICE_RECEIVER
    private void dealIntent(String message){

        // The text is parsed again to get the type, which receivers read as a Serializable from
        // the "type" extra, with the raw JSON under "baseMsg".
        BaseMsg baseMsg=gson.fromJson(message,BaseMsg.class);
        Intent intent=new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle=new Bundle();
        bundle.putSerializable("type",baseMsg.getType());
        intent.putExtras(bundle);
        intent.putExtra("baseMsg",message);
        LocationApplication.getInstance().getContext().sendBroadcast(intent);
    }

}
