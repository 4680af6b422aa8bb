/*
 * Holds one kebun's id, code and name for the report's kebun pickers.
 */
package com.galdaria.database

data class KebunLaporanData(
    val id: Int,
    val kodeKebun: String,
    val namaKebun: String
)
