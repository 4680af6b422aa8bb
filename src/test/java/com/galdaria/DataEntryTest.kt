/*
 * Drives the transaksi and kebun screens end to end through the UI and checks the stored rows with
 * raw SQL after each step. TransaksiTest seeds one kebun and an admin. It then adds rows, refuses
 * a blank save, browses, edits, cancels an edit, and deletes a row. KebunTest starts with no kebun
 * and runs the same add, browse, edit, cancel and delete cycle on the catalog screen. Each test
 * ends by returning to the screen it came from.
 */
package com.galdaria

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Seeds a registered app, kebun Alpha with id 1, and an admin that can log in.
 */
class TransaksiTest : AppTest({
    it.sql(REGISTERED, "INSERT INTO kebun (id, kode_kebun, nama_kebun) VALUES (1, 'K1', 'Alpha')")
    it.createInitialAdmin("ADM", "Admin", "rahasia")
}) {
    // Opens a dropdown button and then picks one of its items by text.
    private fun menu(button: String, item: String) {
        compose.onNodeWithText(button).performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun field(label: String) = compose.onNodeWithText(label)

    // Fills every field of a transaksi row, choosing Alpha as the kebun. The caller supplies the
    // status, where 1 is in and 2 is out, and the amount.
    private fun fillRow(status: String, jumlah: String) {
        field("KEBUN").performClick()
        compose.onNodeWithText("Alpha").performClick()
        field("STATUS").performTextInput(status)
        field("KETERANGAN").performTextInput("pupuk")
        field("JUMLAH").performTextInput(jumlah)
        field("PENERIMA").performTextInput("Budi")
    }

    @Test
    fun addsBrowsesEditsUndoesAndDeletesRows() {
        compose.login("ADM", "rahasia")
        compose.onNodeWithText("Transaksi").performClick()
        menu("MENU", "TAMBAH")
        // On an empty table, the first nomor offered is 1, and the date defaults to today.
        field("NOMOR").assert(hasText("1"))
        field("TANGGAL").assert(hasText(SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())))
        // Saving an untouched new row must store nothing, so the count stays at 0.
        menu("SIMPAN / TIDAK", "SIMPAN")
        assertEquals("0", db.query("SELECT COUNT(*) FROM transaksi"))

        fillRow("1", "5000")
        menu("SIMPAN / TIDAK", "SIMPAN")
        // The stored date uses yyyy-MM-dd. jumlah is stored as a real, so SQLite renders 5000 as
        // 5000.0.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertEquals("1|$today|1|1|5000.0", db.query("SELECT nomor || '|' || tanggal || '|' || kebun_id || '|' || status || '|' || jumlah FROM transaksi"))
        menu("MENU", "TAMBAH")
        // nomor counts up from the highest saved row, so the second row gets 2.
        field("NOMOR").assert(hasText("2"))
        fillRow("2", "2000")
        menu("SIMPAN / TIDAK", "SIMPAN")

        // SEBELUMNYA and BERIKUTNYA move one row by nomor, from 2 to 1 and back.
        menu("MENU", "SEBELUMNYA")
        field("NOMOR").assert(hasText("1"))
        menu("MENU", "BERIKUTNYA")
        field("NOMOR").assert(hasText("2"))

        menu("MENU", "EDIT")
        // A decimal amount survives the save and reload unchanged.
        field("JUMLAH").performTextReplacement("7000.25")
        menu("SIMPAN / TIDAK", "SIMPAN")
        field("JUMLAH").assert(hasText("7000.25"))
        menu("MENU", "EDIT")
        field("PENERIMA").performTextReplacement("Sari")
        menu("SIMPAN / TIDAK", "SIMPAN")
        assertEquals("7000.25 Sari", db.query("SELECT jumlah || ' ' || penerima FROM transaksi WHERE nomor = 2"))
        // TIDAK discards the edit: the field returns to pupuk and the stored row keeps pupuk.
        menu("MENU", "EDIT")
        field("KETERANGAN").performTextReplacement("bibit")
        menu("SIMPAN / TIDAK", "TIDAK")
        field("KETERANGAN").assert(hasText("pupuk"))
        assertEquals("pupuk", db.query("SELECT keterangan FROM transaksi WHERE nomor = 2"))

        // Deleting row 2 leaves only nomor 1, and the screen moves to that remaining row.
        menu("MENU", "HAPUS")
        assertEquals("1", db.query("SELECT group_concat(nomor) FROM transaksi"))
        field("NOMOR").assert(hasText("1"))
        menu("MENU", "KEMBALI")
        // KEMBALI returns to the main menu.
        compose.onNodeWithText("BUKU NAWA").assertIsDisplayed()
    }
}

/**
 * Seeds no kebun, so the catalog starts empty.
 */
class KebunTest : AppTest({
    it.sql(REGISTERED)
    it.createInitialAdmin("ADM", "Admin", "rahasia")
}) {
    // Returns each kebun as code and name, ordered by id and joined with commas. It returns null
    // when the table is empty.
    private fun kebun() = db.query("SELECT group_concat(kode_kebun || ' ' || nama_kebun) FROM (SELECT * FROM kebun ORDER BY id)")

    @Test
    fun addsBrowsesEditsCancelsAndDeletesKebun() {
        compose.login("ADM", "rahasia")
        compose.onNodeWithText("Data Induk").performClick()
        compose.onNodeWithText("KELOLA KATALOG KEBUN").performClick()
        compose.onNodeWithText("Tambah").performClick()
        compose.onNodeWithText("Kode Kebun").performTextInput("K1")
        // Saving without a name stores nothing.
        compose.onNodeWithText("Simpan").performClick()
        assertEquals(null, kebun())
        compose.onNodeWithText("Nama Kebun").performTextInput("Alpha")
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Tambah").performClick()
        compose.onNodeWithText("Kode Kebun").performTextInput("K2")
        compose.onNodeWithText("Nama Kebun").performTextInput("Beta")
        compose.onNodeWithText("Simpan").performClick()
        assertEquals("K1 Alpha,K2 Beta", kebun())

        // Prev shows Alpha and Next returns to Beta, so the edit below applies to Beta.
        compose.onNodeWithText("Prev").performClick()
        compose.onNodeWithText("Nama Kebun").assert(hasText("Alpha"))
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Nama Kebun").performTextReplacement("Gamma")
        // Batal restores the stored name, Beta, in place of the typed Gamma.
        compose.onNodeWithText("Batal").performClick()
        compose.onNodeWithText("Nama Kebun").assert(hasText("Beta"))
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Nama Kebun").performTextReplacement("Gamma")
        compose.onNodeWithText("Simpan").performClick()
        assertEquals("K1 Alpha,K2 Gamma", kebun())

        // Deleting Beta leaves Alpha, which is then shown on the screen.
        compose.onNodeWithText("Hapus").performClick()
        assertEquals("K1 Alpha", kebun())
        compose.onNodeWithText("Nama Kebun").assert(hasText("Alpha"))
        compose.onNodeWithText("Kembali").performClick()
        // Kembali returns to the DATA INDUK menu.
        compose.onNodeWithText("DATA INDUK").assertIsDisplayed()
    }
}
