package com.evroro.pgapp;

import java.util.ArrayList;
import java.util.List;

/**
 * A second shared list of the order screens, cleared with the others when an order ends.
 */
public class GlobaDataHolder1 {
    private static final GlobaDataHolder1 instance = new GlobaDataHolder1();
    private final List<Object> a = new ArrayList<>();

    public static GlobaDataHolder1 getGlobaDataHolder() {
        return instance;
    }

    public List<Object> getA() {
        return a;
    }
}
