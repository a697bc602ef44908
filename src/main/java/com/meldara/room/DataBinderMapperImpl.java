package com.meldara.room;

/**
 * This module binds no layouts.
 */
public class DataBinderMapperImpl extends com.meldara.common.DataBinderMapperImpl {
}
