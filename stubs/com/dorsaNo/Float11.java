// Stand-in for the J2ME math class Float11: hands on to java.lang.Math.
package com.dorsaNo;

public class Float11 {
    public static double pow(double x, double y) {
        return Math.pow(x, y);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }
}
