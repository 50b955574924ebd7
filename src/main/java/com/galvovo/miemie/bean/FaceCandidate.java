/*
 * Plain holder with public mutable fields and no behaviour of its own.
 */
package com.galvovo.miemie.bean;

/**
 * 人脸识别结果中的一个候选人
 */
public class FaceCandidate {
    public String mPersonId;
    public String mFaceId;
    public double mConfidence;
    public String mTag;
    public String mPersonName;
}
