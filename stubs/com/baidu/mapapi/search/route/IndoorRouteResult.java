// Stand-in for the Baidu Map SDK's IndoorRouteResult: never produced; only a listener parameter type.
package com.baidu.mapapi.search.route;

public class IndoorRouteResult {
}
