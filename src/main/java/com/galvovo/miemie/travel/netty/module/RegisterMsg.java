/*
 * Registration message whose constructor sets cdType to 1 and the type to REGISTER.
 */
package com.galvovo.miemie.travel.netty.module;

public class RegisterMsg extends BaseMsg{

    public RegisterMsg(){
        setCdType(1);
        setType(MsgType.REGISTER);
    }
}
