/*
 * Stand-in replacement for the com.yolanda.nohttp HTTP library (no registry serves it),
 * written for this project: only the members the app calls.
 */
package com.yolanda.nohttp;

/**
 * HTTP 请求方法
 */
public enum RequestMethod {
    GET,
    POST
}
