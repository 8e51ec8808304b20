package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

/**
 * One resource setting of a web view page; UniWebView only holds a list of them.
 */
public class ResourceConfig {
}
