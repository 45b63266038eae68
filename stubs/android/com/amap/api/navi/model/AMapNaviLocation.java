// Stand-in for the AMap navigation SDK, written for this project (type only; never delivered).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
