// Stand-in for the Baidu Map SDK 2.x MKSearch: map search; only its type is used, so it holds nothing.
package com.baidu.mapapi.search;

public class MKSearch {
}
