/*
 * Drives the app's Compose UI against a seeded database to check operator management, the limits
 * on a level-one operator, and the jobs on the System screen. Each class passes AppTest a setup
 * lambda that loads SQL fixtures and creates accounts. Each test then logs in through the UI,
 * clicks nodes by their visible text, and checks the results through both the screen and direct db
 * queries.
 */
package com.galdaria

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OperatorTest : AppTest({
    it.sql(REGISTERED)
    it.createInitialAdmin("ADM", "Admin", "rahasia")
}) {
    @Test
    fun inputsRefusesADuplicateBrowsesAndDeletes() {
        compose.login("ADM", "rahasia")
        compose.onNodeWithText("Data Induk").performClick()
        compose.onNodeWithText("KELOLA OPERATOR").performClick()
        compose.onNodeWithText("INPUT").performClick()
        // The fields are taken in screen order: code, name, password, then level. The level value
        // "1" is confirmed later by getOperatorLevel.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("ADM")
        fields[1].performTextInput("Operator Satu")
        fields[2].performTextInput("pw")
        fields[3].performTextInput("1")
        // The IME action on the last field opens the "Simpan Data?" confirmation instead of saving
        // right away.
        fields[3].performImeAction()
        compose.onNodeWithText("Simpan Data?").assertIsDisplayed()
        compose.onNodeWithText("Simpan").performClick()
        // The first save is refused because the setup already created ADM.
        compose.onNodeWithText("Kode Operator sudah digunakan").assertIsDisplayed()
        // Replacement clears the old code. The name, password and level keep their values for the
        // retry.
        fields[0].performTextReplacement("OP1")
        fields[3].performImeAction()
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Data operator berhasil disimpan").assertIsDisplayed()
        assertEquals(1, db.getOperatorLevel("OP1", "pw"))

        // Browsing up shows ADM and browsing down shows OP1, so ADM sits before OP1 in the browse
        // order.
        compose.onNodeWithText("^").performClick()
        compose.onNodeWithText("Kode Operator").assert(hasText("ADM"))
        compose.onNodeWithText("v").performClick()
        compose.onNodeWithText("Kode Operator").assert(hasText("OP1"))
        // After OP1 is deleted, the form moves back to the remaining record, ADM.
        compose.onNodeWithText("DELET").performClick()
        compose.onNodeWithText("Data berhasil dihapus").assertIsDisplayed()
        assertFalse(db.kodeOperatorSudahAda("OP1"))
        compose.onNodeWithText("Kode Operator").assert(hasText("ADM"))
        // The logged-in admin's own record can be deleted here. Afterwards no node shows its code.
        compose.onNodeWithText("DELET").performClick()
        assertFalse(db.kodeOperatorSudahAda("ADM"))
        compose.onNodeWithText("ADM").assertDoesNotExist()
        compose.onNodeWithText("KEMBALI").performClick()
        compose.onNodeWithText("DATA INDUK").assertIsDisplayed()
    }
}

/**
 * Seeds a level-one operator next to the admin to test the restricted view.
 */
class LevelOneTest : AppTest({
    it.sql(REGISTERED)
    it.createInitialAdmin("ADM", "Admin", "rahasia")
    it.simpanOperator("OP1", "Operator Satu", "pw", 1)
}) {
    @Test
    fun cannotOpenOperatorsNorHapusDataLama() {
        compose.login("OP1", "pw")
        compose.onNodeWithText("Data Induk").performClick()
        compose.onNodeWithText("KELOLA OPERATOR").performClick()
        // The operator screen's heading never appears, so a level-one login cannot open it.
        compose.onNodeWithText("INDUK OPERATOR").assertDoesNotExist()
        compose.onNodeWithText("KEMBALI").performClick()
        compose.onNodeWithText("System").performClick()
        compose.onNodeWithText("Hapus Data Lama").assertIsNotEnabled()
        compose.onNodeWithText("Berlangganan").assertIsNotEnabled()
        compose.onNodeWithText("Registrasi Perangkat").assertIsNotEnabled()
    }
}

/**
 * Loads the EXPIRED fixture plus two transaksi rows with different status values, 1 and 2.
 */
class SystemTest : AppTest({
    it.sql(
        EXPIRED,
        "INSERT INTO transaksi (nomor, tanggal, jam, kebun_id, status, jumlah) VALUES " +
            "(1, '2026-01-05', '08:00:00', 1, 1, 1000), (2, '2026-01-06', '08:00:00', 1, 2, 500)"
    )
    it.createInitialAdmin("ADM", "Admin", "rahasia")
}) {
    @Test
    fun deletesOldDataRefusesWrongVregsAndLogsOut() {
        compose.login("ADM", "rahasia")
        compose.onNodeWithText("System").performClick()
        compose.onNodeWithText("Berlangganan").assertIsEnabled()
        // With the EXPIRED fixture, subscribing stays available while device registration is
        // disabled.
        compose.onNodeWithText("Registrasi Perangkat").assertIsNotEnabled()
        compose.onNodeWithText("Hapus Data Lama").performClick()
        compose.onNodeWithText("HAPUS DATA").performClick()
        compose.onNodeWithText("SYSTEM").assertIsDisplayed()
        // The count drops to zero, so the deletion removed rows of both status values.
        assertEquals("0", db.query("SELECT COUNT(*) FROM transaksi"))

        compose.onNodeWithText("Berlangganan").performClick()
        compose.onNodeWithText("1 Bulan").performClick()
        compose.onNodeWithText("VREG").performTextInput("1")
        compose.onNodeWithText("VREG").performImeAction()
        compose.onNodeWithText("Reg User").performClick()
        // The VREG "1" is rejected, and the subscription stays expired.
        compose.onNodeWithText("VREG tidak benar.").assertIsDisplayed()
        assertTrue(db.isSubscriptionExpired())
        compose.onNodeWithText("Kembali").performClick()

        // The Initium screen checks the VREG as well and rejects the same value.
        compose.onNodeWithText("Initium").performClick()
        compose.onNodeWithText("VREG").performTextInput("1")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("VREG tidak benar.").assertIsDisplayed()
        compose.onNodeWithText("KEMBALI").performClick()
        compose.onNodeWithText("Registrasi Perangkat").assertIsNotEnabled()

        // Login leaves the session and returns to the login screen.
        compose.onNodeWithText("Login").performClick()
        compose.onNodeWithText("LOGIN BUKU NAWA").assertIsDisplayed()
    }
}
