/*
 * Lombok message record: ids and flags are kept as strings, the three times as long values, and
 * the sender kind as an int.
 */
package com.galvovo.miemie.bean;

import lombok.Data;

@Data
public class UserMessageBean {
    private String id;
    private int fromType;
    private String resume;
    private String hasUrl;
    private String url;
    private String content;
    private String uId;
    private String readFlg;
    private long createTime;
    private long readedTime;
    private long releaseTime;
    private String validFlg;
}
