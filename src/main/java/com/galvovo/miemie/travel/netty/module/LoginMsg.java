/*
 * Login message with user name, password and access token; the constructor fixes type to LOGIN.
 */
package com.galvovo.miemie.travel.netty.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginMsg extends BaseMsg {
    private String userName;
    private String password;
    private String accessToken;

    public LoginMsg() {
        setType(MsgType.LOGIN);
    }
}
