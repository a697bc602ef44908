/*
 * Declares an empty Style class with no members.
 */
package com.meldara.record.entity

class Style
