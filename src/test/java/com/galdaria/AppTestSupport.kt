/*
 * Supports Robolectric UI tests that launch MainActivity over a prepared database. A rule chain
 * seeds the database before the compose rule starts the activity, so the first screen sees the
 * seeded rows. The file also provides app_config insert statements and small helpers for raw SQL
 * and for logging in through the UI.
 */
package com.galdaria

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.galdaria.database.DatabaseHelper
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner

/** A rule to put ahead of the compose rule: copies the asset database, then lets the test fill it. */
fun seedDatabase(seed: (DatabaseHelper) -> Unit): TestRule = TestRule { base, _ ->
    object : Statement() {
        // The database is initialized first, then the seed runs and the helper is closed. Only
        // after that does base.evaluate run, which is what launches the activity.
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

/** MainActivity launched over a database that [seed] has filled. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(seed: (DatabaseHelper) -> Unit) {
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The seed rule is the outer one, so it wraps the compose rule and runs before it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seedDatabase(seed)).around(compose)

    /**
     * Each read builds a new DatabaseHelper on the activity's context.
     */
    val db get() = DatabaseHelper(compose.activity)
}

/**
 * Marks the app as registered, with a trial end far in the future.
 */
const val REGISTERED = "INSERT INTO app_config (id, registration_status, free_trial_end) VALUES (1, 1, '2099-01-01 00:00:00')"

/**
 * Has the same registration status as REGISTERED, but the trial end is in the past.
 */
const val EXPIRED = "INSERT INTO app_config (id, registration_status, free_trial_end) VALUES (1, 1, '2020-01-01 00:00:00')"

/**
 * Runs the statements in the order given on the writable database. Each one must be a single
 * statement that returns no rows.
 */
fun DatabaseHelper.sql(vararg statements: String) = statements.forEach { writableDatabase.execSQL(it) }

/**
 * Returns the first column of the first row as text, or null when there are no rows. group_concat
 * over an empty table also yields null, as kebun() relies on.
 */
fun DatabaseHelper.query(sql: String): String? =
    readableDatabase.rawQuery(sql, null).use { if (it.moveToFirst()) it.getString(0) else null }

/**
 * Finds the fields by their visible text, types the code and password, then presses Masuk.
 */
fun AndroidComposeTestRule<*, *>.login(kode: String, password: String) {
    onNodeWithText("Kode Operator").performTextInput(kode)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Masuk").performClick()
}
