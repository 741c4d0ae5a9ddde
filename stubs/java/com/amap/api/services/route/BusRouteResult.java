// Stand-in for AMap search SDK com.amap.api.services.route.BusRouteResult (route search is AMap's server,
// which cannot be reached here). The app only names it in its listener; the stand-in never
// answers with it.
package com.amap.api.services.route;

public class BusRouteResult {
}
