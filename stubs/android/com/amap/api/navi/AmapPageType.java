// Stand-in for the AMap navigation SDK, written for this project.
package com.amap.api.navi;

public enum AmapPageType {
    NAVI
}
