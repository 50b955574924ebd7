/*
 * Read-only profile fields; Lombok @Getter adds one getter each and no setters.
 */
package com.galvovo.miemie.travel.module;

import lombok.Getter;

/**
 * 乘客或司机的资料
 */
@Getter
public class UserInfo {
    private String uid;
    private String username;
    private String nikename;
    private String user_logo;
}
