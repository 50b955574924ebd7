package com.galvovo.miemie.travel.netty.module;

/**
 *    ping/pong 搭配长链接检测使用。
 */
public enum MsgType {
    /**
     * Constant names are the wire values in the JSON type field, so renaming one breaks parsing of
     * frames that use it.
     */
    PING,
    ASK,
    REPLY,
    LOGIN,
    PUSH,
    LOCATION,  //司机位置
    REGISTER,
    PONG,
    ORDER,   //客户发单
    ORDER_RECIVE, //订单接收
    DR_STATUS,    //司机的状态消息，
    ORDER_CANCEL,  //订单取消
    ORDER_END,    //订单结束
    USER_TRACK,
    CU_STATUS,  //客户状态
    ORDER_START, //订单开始。
    CU_SUBSCRIBE, //客户端订阅司机信息
    ORDER_ASSIGN, //订单派车
    DISCONNECT  ,//连接中断
    DRIVER_MISS,
    ORDER_PR_MISS ,
}
