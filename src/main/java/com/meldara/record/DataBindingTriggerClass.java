package com.meldara.record;

/**
 * 用于触发 DataBinding 生成类.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
