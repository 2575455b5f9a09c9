/*
 * Estimates pages from a line count by integer division whose divisor and offset depend on screen
 * density.
 */
package com.veldavel.xanimateclock.util;

/**
 * 分页计算器
 */
public class PageCalculator {
	/**
     * 计算分页总数
     * @param count 行数
     * @return 页数
     */
    public static int pageCount(int count,float density) {    	
    	int maxLines;
    	if(density>=3.1){
    	    // e.g. 110 lines give (110+30)/70 = 2 here, and (110+2)/74 = 1 below 3.1.
    	    maxLines = (count+30)/70;
    	}
    	else{
    	    maxLines = (count+2)/74;
    	}
        return (int) (Math.ceil(maxLines));
    }
}
