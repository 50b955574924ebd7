/*
 * Message with a list of user identifiers in connectUser; the constructor fixes the type to
 * CU_SUBSCRIBE, so callers only set the list.
 */
package com.galvovo.miemie.travel.netty.module;

import java.util.List;

/**
 *    告诉服务端该客户订阅的司机
 */
public class CusubscribeMsg  extends BaseMsg{
    private List<String> connectUser;

    public List<String> getConnectUser() {
        return connectUser;
    }

    public void setConnectUser(List<String> connectUser) {
        this.connectUser = connectUser;
    }

    public CusubscribeMsg() {
        setType(MsgType.CU_SUBSCRIBE);
    }
}
