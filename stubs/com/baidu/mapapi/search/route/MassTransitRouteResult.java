// Stand-in for the Baidu Map SDK's MassTransitRouteResult: never produced; only a listener parameter type.
package com.baidu.mapapi.search.route;

public class MassTransitRouteResult {
}
