// Stand-in for the AMap search SDK, written for this project (the app never receives one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
