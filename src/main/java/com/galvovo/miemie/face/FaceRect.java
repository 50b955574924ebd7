package com.galvovo.miemie.face;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Holds each face in two coordinate spaces, the processed image and the raw image. toString shows
 * only the processed bound.
 */
public class FaceRect {
	public Rect bound = new Rect(); // detected face bounds in the image
	public Point point[]; // face landmark points
	public float score;   // detection confidence score
	
	public Rect raw_bound = new Rect(); // detected face bounds in the raw image
    public Point raw_point[]; // face landmark points in the raw image
	
	public FaceRect() {
		
	}
	
	@Override
	public String toString() {
		return bound.toString();
	}
}
