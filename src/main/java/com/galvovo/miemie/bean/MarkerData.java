/*
 * Single-field holder whose all-args constructor takes that one marker string.
 */
package com.galvovo.miemie.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 地图标记上显示的文字
 */
@Data
@AllArgsConstructor
public class MarkerData {
    private String icon_text_2;
}
