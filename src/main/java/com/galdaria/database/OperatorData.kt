/*
 * Holds one stored operator: id, code, name, password hash and level.
 */
package com.galdaria.database

data class OperatorData(
    val id: Int,
    val kodeOperator: String,
    val namaOperator: String,
    val passwordHash: String,
    val level: Int
)
