/*
 * Lombok holder for one detected face: box position and size, head angles and attributes, with
 * every number stored as an int.
 */
package com.galvovo.miemie.bean;

import lombok.Data;

/**
 * 人脸检测结果中的一张脸
 */
@Data
public class FaceInfo {
    private String faceId;
    private int x;
    private int y;
    private int height;
    private int width;
    private int pitch;
    private int roll;
    private int yaw;
    private int age;
    private int gender;
    private boolean glass;
    private int expression;
}
