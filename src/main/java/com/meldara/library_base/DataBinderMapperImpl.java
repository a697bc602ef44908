package com.meldara.library_base;

/**
 * This module binds no layouts.
 */
public class DataBinderMapperImpl extends com.meldara.common.DataBinderMapperImpl {
}
