/*
 * Lombok record for one wallet entry. Money and time are boxed, so either may be null.
 */
package com.galvovo.miemie.bean;

import lombok.Data;

@Data
public class WalletConsumeItem {
    private String id;
    private String genreType;//货币类型
    private String useType;//用途
    private String title;//标题
    private Double consumeMoney;
    private Long consumeTime;
}
