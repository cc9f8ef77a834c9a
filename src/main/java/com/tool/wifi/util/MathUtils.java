/*
 * Arithmetic helper giving the float mean of signed byte values.
 */
package com.tool.wifi.util;

/**
 *
 * 数学计算工具类
 */

public class MathUtils {

    public static float calAverage(byte[] rssis){
        float result = 0;

        for(int i=0; i<rssis.length; i++){
            result += rssis[i];
        }

        // An empty array gives 0f/0, which is NaN.
        return result / rssis.length;
    }
}
