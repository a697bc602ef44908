/*
 * Pairs a named environment item with an on/off state flag.
 */
package com.meldara.record.entity

class EnvironmentEntity(var name: String, var state: Boolean)
