package com.meldara.maven.arouter;

/**
 * This module binds no layouts.
 */
public class DataBinderMapperImpl extends com.meldara.common.DataBinderMapperImpl {
}
