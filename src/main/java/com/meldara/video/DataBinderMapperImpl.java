package com.meldara.video;

/**
 * This module binds no layouts.
 */
public class DataBinderMapperImpl extends com.meldara.common.DataBinderMapperImpl {
}
