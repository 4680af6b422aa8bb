/*
 * Checks the start-up paths that the database contents select. An empty database opens
 * registration, and a registered app with no operator opens the first-administrator form. A
 * registered app with an admin opens login, and from there the main menu and its screens. Each
 * test seeds its own state through AppTest before MainActivity launches.
 */
package com.galdaria

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Seeds nothing, so there is no app_config row.
 */
class FreshInstallTest : AppTest({ }) {

    @Test
    fun showsRegistrationAndRefusesAWrongVreg() {
        compose.onNodeWithText("REGISTRASI BUKU NAWA").assertIsDisplayed()
        // A wrong VREG is refused, and the registration status stays 0.
        compose.onNodeWithText("VREG").performTextInput("1")
        compose.onNodeWithText("REGISTRASI").performClick()
        compose.onNodeWithText("VREG tidak benar").assertIsDisplayed()
        assertEquals(0, db.getRegistrationStatus())
    }
}

/**
 * Registered, but with no operator, so the app asks for the first admin.
 */
class FirstAdminTest : AppTest({ it.sql(REGISTERED) }) {

    @Test
    fun refusesBadEntriesThenCreatesTheAdminAndShowsLogin() {
        compose.onNodeWithText("ADMINISTRATOR AWAL").assertIsDisplayed()
        // Submitting the empty form reports the operator code first.
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Kode Operator harus diisi").assertIsDisplayed()
        compose.onNodeWithText("Kode Operator").performTextInput("ADM")
        compose.onNodeWithText("Nama Operator").performTextInput("Admin")
        compose.onNodeWithText("Password").performTextInput("rahasia")
        // A confirmation that differs from the password is refused, and no operator is stored.
        compose.onNodeWithText("Konfirmasi Password").performTextInput("rahasib")
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("Konfirmasi Password tidak sama").assertIsDisplayed()
        assertTrue(db.isOperatorEmpty())

        compose.onNodeWithText("Konfirmasi Password").performTextClearance()
        compose.onNodeWithText("Konfirmasi Password").performTextInput("rahasia")
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithText("LOGIN BUKU NAWA").assertIsDisplayed()
        // The first operator gets level 9, and its password is accepted by getOperatorLevel.
        assertEquals(9, db.getOperatorLevel("ADM", "rahasia"))
    }
}

class LoginTest : AppTest({
        it.sql(REGISTERED)
        it.createInitialAdmin("ADM", "Admin", "rahasia")
    }) {

    @Test
    fun refusesAWrongPasswordThenOpensTheMainMenuAndItsScreens() {
        // A wrong password shows the error message, and the fields stay on screen for a retry.
        compose.login("ADM", "salah")
        compose.onNodeWithText("Kode Operator atau Password salah").assertIsDisplayed()
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("rahasia")
        compose.onNodeWithText("Masuk").performClick()

        // Each pair opens a screen and checks its title, then goes back to the main menu. The
        // System screen's back button is labelled Kembali rather than KEMBALI.
        for ((button, title, back) in listOf(
            Triple("Data Induk", "DATA INDUK", "KEMBALI"),
            Triple("Laporan", "LAPORAN", "KEMBALI"),
            Triple("System", "SYSTEM", "Kembali")
        )) {
            compose.onNodeWithText("BUKU NAWA").assertIsDisplayed()
            compose.onNodeWithText(button).performClick()
            compose.onNodeWithText(title).assertIsDisplayed()
            compose.onNodeWithText(back).performClick()
        }
        // Transaksi is checked last, because the loop never returns from it.
        compose.onNodeWithText("Transaksi").performClick()
        compose.onNodeWithText("TRANSAKSI").assertIsDisplayed()
    }

    @Test
    fun blankInputIsRefusedAndKembaliClosesTheActivity() {
        // A blank login is refused. Kembali on the login screen finishes the activity.
        compose.onNodeWithText("Masuk").performClick()
        compose.onNodeWithText("Kode Operator atau Password salah").assertIsDisplayed()
        compose.onNodeWithText("Kembali").performClick()
        assertTrue(compose.activity.isFinishing)
    }
}
