/*
 * Holds a polygon's vertices in parallel arrays and tests points against it with the even-odd
 * crossing rule.
 */
package com.welnelin.mishifeng.common.widget.operate;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class Lasso {
	private float[] xs;
	private float[] ys;
	private int count;

	public Lasso(List<PointF> points) {
		this.count = points.size();
		this.xs = new float[count];
		this.ys = new float[count];
		for (int i = 0; i < count; i++) {
			xs[i] = points.get(i).x;
			ys[i] = points.get(i).y;
		}
		Log.d("lasso", "lasso size:" + count);
	}

	public boolean contains(float x, float y) {
		int result = 0;//奇数点为内部，偶数为外部
		for (int i = 0, j = count - 1; i < count; j = i++) {
			// Requiring one end strictly below y and the other at or above it keeps horizontal
			// edges out, so the next line never divides by zero.
			if (((ys[i] < y) && (ys[j] >= y)) || ((ys[j] < y) && (ys[i] >= y))) {
				if (xs[i] + ((y - ys[i]) / (ys[j] - ys[i])) * (xs[j] - xs[i]) < x) {
					result += 1;
				}
			}
		}
		return result%2==1;
	}
}
