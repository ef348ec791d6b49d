package com.selveren.imageprocessorlibrary;

/**
 * A point in image pixels, as the native image processor reads and returns it.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
