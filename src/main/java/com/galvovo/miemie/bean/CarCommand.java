package com.galvovo.miemie.bean;

import lombok.Data;

/**
 * 车辆控制指令，如 lock（0 开锁，1 关锁）、search（1 语音寻车，2 鸣笛寻车）
 */
@Data
public class CarCommand {
    /**
     * Holds the command name as spelled, such as lock or search; value carries its code.
     */
    private String commond;
    private String value;
}
