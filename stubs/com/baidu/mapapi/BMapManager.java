// Stand-in for the Baidu Map SDK's BMapManager: nothing to set up, as the stand-ins need no engine.
package com.baidu.mapapi;

public class BMapManager {
    public static void init() {
    }
}
