/*
 * Shows a login form for an operator code and password, and checks them through DatabaseHelper to
 * get the operator's level. The Done key and the Masuk button follow the same path: hide the soft
 * keyboard, then pass the current field values to prosesLogin. On success the level goes to
 * onLoginBerhasil. On failure an error message is stored in state and shown above the buttons
 * until either field is edited again. Kembali only calls onKembali.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.galdaria.database.DatabaseHelper

@Composable
fun LoginScreen(
    databaseHelper: DatabaseHelper,
    onLoginBerhasil: (Int) -> Unit,
    onKembali: () -> Unit
) {
    // These values are held with remember so typed text and the error survive recomposition, and
    // prosesLogin reads them at the moment of the click.
    var kodeOperator by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // An empty string means there is no error to show, and any other value makes the error Text
    // below appear.
    var pesanError by remember { mutableStateOf("") }
    val fokusOperator = remember { FocusRequester() }
    // The operator field's Next action moves focus here, so the user can go from code to password
    // without tapping.
    val fokusPassword = remember { FocusRequester() }
    // The controller can be null when no software keyboard is available, which is why both hide
    // calls use the safe-call operator.
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("LOGIN BUKU NAWA")
        Spacer(Modifier.height(25.dp))

        // Each edit clears pesanError, so a failure message disappears as soon as the user starts
        // correcting either field.
        OutlinedTextField(
            value = kodeOperator,
            onValueChange = {
                kodeOperator = it
                pesanError = ""
            },
            label = { Text("Kode Operator") },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(fokusOperator),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onNext = { fokusPassword.requestFocus() }
            )
        )
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it
                pesanError = ""
            },
            label = { Text("Password") },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(fokusPassword),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                    prosesLogin(
                        databaseHelper = databaseHelper,
                        kodeOperator = kodeOperator,
                        password = password,
                        onBerhasil = onLoginBerhasil,
                        onGagal = { pesanError = "Kode Operator atau Password salah" }
                    )
                }
            )
        )

        Spacer(Modifier.height(15.dp))

        // The error row and its spacer appear only together, so the layout keeps no gap when there
        // is no message.
        if (pesanError.isNotEmpty()) {
            Text(pesanError)
            Spacer(Modifier.height(10.dp))
        }

        // This repeats the password field's onDone handling, so a tap and the keyboard Done key
        // give the same result.
        Button(
            onClick = {
                keyboardController?.hide()
                prosesLogin(
                    databaseHelper = databaseHelper,
                    kodeOperator = kodeOperator,
                    password = password,
                    onBerhasil = onLoginBerhasil,
                    onGagal = { pesanError = "Kode Operator atau Password salah" }
                )
            }
        ) {
            Text("Masuk")
        }

        Spacer(Modifier.height(10.dp))

        Button(onClick = { onKembali() }) {
            Text("Kembali")
        }
    }
}

/**
 * Blank input fails before the database is queried. For example, a code of three spaces counts as
 * blank and goes straight to onGagal.
 */
private fun prosesLogin(
    databaseHelper: DatabaseHelper,
    kodeOperator: String,
    password: String,
    onBerhasil: (Int) -> Unit,
    onGagal: () -> Unit
) {
    if (kodeOperator.isBlank() || password.isBlank()) {
        onGagal()
        return
    }
    val levelOperator = databaseHelper.getOperatorLevel(kodeOperator, password)
    // A null level is handled as a failed login, just like blank input, so the user sees one
    // message for both cases.
    if (levelOperator != null) {
        // The return stops onGagal from also running after a successful login.
        onBerhasil(levelOperator)
        return
    }
    onGagal()
}
