package com.galdaria

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galdaria.database.DatabaseHelper
import org.junit.rules.TestRule
import org.junit.runners.model.Statement

/** A rule to put ahead of the compose rule: copies the asset database, then lets the test fill it. */
fun seedDatabase(seed: (DatabaseHelper) -> Unit): TestRule = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            DatabaseHelper.initializeDatabase(context)
            val helper = DatabaseHelper(context)
            seed(helper)
            helper.close()
            base.evaluate()
        }
    }
}

const val REGISTERED = "INSERT INTO app_config (id, registration_status, free_trial_end) VALUES (1, 1, '2099-01-01 00:00:00')"

fun DatabaseHelper.sql(vararg statements: String) = statements.forEach { writableDatabase.execSQL(it) }

fun DatabaseHelper.count(table: String): Int =
    readableDatabase.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

fun AndroidComposeTestRule<*, *>.login(kode: String, password: String) {
    onNodeWithText("Kode Operator").performTextInput(kode)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Masuk").performClick()
}
