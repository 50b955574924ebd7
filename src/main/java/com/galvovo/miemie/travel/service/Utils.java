/*
 * Holds shared constants: three coordinate-system type strings and a five-entry float weight
 * array.
 */
package com.galvovo.miemie.travel.service;

public class Utils {
	// 坐标系
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_GCJ02 = "gcj02";
	public static final String CoorType_BD09MC = "bd09";
	// 权数分配
	public static float[] EARTH_WEIGHT = new float[] { 0.1F, 0.2F, 0.4F, 0.6F, 0.8F };


}
