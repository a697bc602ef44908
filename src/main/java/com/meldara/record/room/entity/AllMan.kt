package com.meldara.record.room.entity

/**
 * Data class representing a person with ID, name, phone number, part roles, and roles.
 */
data class AllMan(
    val manId: String,               // Unique identifier of the person
    val name: String,               // Name of the person
    val phone: String,              // Phone number of the person
    val partRoleTypeList: List<Int>, // List of part role types (integers)
    val roleTypeList: List<Int>     // List of role types (integers)
)
