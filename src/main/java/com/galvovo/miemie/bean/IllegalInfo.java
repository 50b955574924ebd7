/*
 * Lombok generates accessors and one constructor taking all five fields in declared order.
 */
package com.galvovo.miemie.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

//违章信息
@Data
@AllArgsConstructor
public class IllegalInfo {
    private String id;
    private long date;//违章时间
    private String fen;//扣分
    private String money;//罚款
    private String area;//违章地点
}
