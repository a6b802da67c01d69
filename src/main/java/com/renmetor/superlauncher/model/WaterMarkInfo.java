/*
 * Holds a watermark's percentage, shown and hidden durations and image URL as strings, all
 * starting empty.
 */
package com.renmetor.superlauncher.model;

public class WaterMarkInfo {

    public String percentage = "";
    
    public String disPlayDuration = "";
    
    public String hiddenDuration = "";
    
    public String imageUrl = "";
    
    public WaterMarkInfo() {
    }
}
