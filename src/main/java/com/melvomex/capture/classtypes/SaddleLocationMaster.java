package com.melvomex.capture.classtypes;

/**
 * One saddle slot shown by SaddleLocationAdapter as "stack(Tier tier) - Row row".
 */
public class SaddleLocationMaster {
    public String id;
    public String stack;
    public String tier;
    public String row;
}
