// Stand-in for the AMap navigation SDK, written for this project.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {

    /** null start = current position. */
    final Poi mStart;
    final List<Poi> mWays;
    final Poi mEnd;
    final AmapNaviType mNaviType;
    final AmapPageType mPageType;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        mStart = start;
        mWays = ways;
        mEnd = end;
        mNaviType = naviType;
        mPageType = pageType;
    }
}
