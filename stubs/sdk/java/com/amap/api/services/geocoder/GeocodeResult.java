// Stand-in for the AMap search SDK (forward geocoding result): the app only names the type, in
// its listener; the stand-in never produces one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
