/*
 * Holds one report row: a transaksi, its kebun's name, and the running saldo after it.
 */
package com.galdaria.database

data class LaporanTransaksiData(
    val id: Int,
    val nomor: Int,
    val tanggal: String,
    val jam: String,
    val kebunId: Int,
    val namaKebun: String,
    val status: Int,
    val keterangan: String,
    val jumlah: Double,
    val penerima: String,
    val saldoBerjalan: Double
)
