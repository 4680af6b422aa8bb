/*
 * Builds a form for creating the first administrator, keeping the operator code, name, password,
 * confirmation and the current error message in remembered Compose state. Pressing the save button
 * checks the fields in a fixed order and shows only the first failing message. When every check
 * passes, it hands the trimmed code and name, plus the password exactly as typed, to
 * databaseHelper.createInitialAdmin and then calls onSimpanBerhasil. Editing any field clears the
 * shown error.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper

@Composable
fun SetupAdminScreen(

    databaseHelper: DatabaseHelper,
    onSimpanBerhasil: () -> Unit

) {

    var kodeOperator by remember {
        mutableStateOf("")
    }

    var namaOperator by remember {
        mutableStateOf("")
    }

    var passwordAdmin by remember {
        mutableStateOf("")
    }

    var konfirmasiPassword by remember {
        mutableStateOf("")
    }

    // An empty string means there is no error, and the message Text below the button is drawn only
    // when this is non-empty.
    var pesanError by remember {
        mutableStateOf("")
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),

        verticalArrangement =
            Arrangement.Center,

        horizontalAlignment =
            Alignment.CenterHorizontally
    ) {

        Text(
            text = "ADMINISTRATOR AWAL"
        )

        Spacer(
            modifier =
                Modifier.height(20.dp)
        )

        Text(
            text =
                "Buat Administrator Buku Nawa"
        )

        Spacer(
            modifier =
                Modifier.height(20.dp)
        )

        // Every field's onValueChange also resets pesanError, so an old message disappears as soon
        // as the user starts correcting input.
        OutlinedTextField(
            value = kodeOperator,
            onValueChange = {
                kodeOperator = it
                pesanError = ""
            },

            label = {
                Text("Kode Operator")
            }
        )

        Spacer(
            modifier =
                Modifier.height(10.dp)
        )

        OutlinedTextField(
            value = namaOperator,
            onValueChange = {
                namaOperator = it
                pesanError = ""
            },

            label = {
                Text("Nama Operator")
            }
        )

        Spacer(
            modifier =
                Modifier.height(10.dp)
        )

        // PasswordVisualTransformation only masks what is displayed; passwordAdmin still holds the
        // raw characters that are compared and saved.
        OutlinedTextField(
            value = passwordAdmin,
            onValueChange = {
                passwordAdmin = it
                pesanError = ""
            },

            label = {
                Text("Password")
            },

            visualTransformation =
                PasswordVisualTransformation()
        )

        Spacer(
            modifier =
                Modifier.height(10.dp)
        )

        OutlinedTextField(
            value = konfirmasiPassword,
            onValueChange = {
                konfirmasiPassword = it
                pesanError = ""
            },

            label = {
                Text("Konfirmasi Password")
            },

            visualTransformation =
                PasswordVisualTransformation()
        )

        Spacer(
            modifier =
                Modifier.height(20.dp)
        )

        Button(
            onClick = {

                when {

                    // The when branches are checked top to bottom and the first match wins, so
                    // blank code plus mismatched passwords shows only "Kode Operator harus diisi".
                    // isBlank counts whitespace-only input such as "   " as empty.
                    kodeOperator.isBlank() -> {

                        pesanError =
                            "Kode Operator harus diisi"

                    }

                    namaOperator.isBlank() -> {

                        pesanError =
                            "Nama Operator harus diisi"

                    }

                    // The password is checked with isBlank but never trimmed, so " abc" passes and
                    // is stored with its leading space.
                    passwordAdmin.isBlank() -> {

                        pesanError =
                            "Password harus diisi"

                    }

                    // The comparison is exact and sensitive to case and spaces, so "abc" against
                    // "abc " gives the mismatch message.
                    passwordAdmin !=
                            konfirmasiPassword -> {

                        pesanError =
                            "Konfirmasi Password tidak sama"

                    }

                    else -> {

                        // Only the code and name are trimmed; because the blank checks already
                        // passed, both trimmed values are non-empty.
                        databaseHelper
                            .createInitialAdmin(
                                kodeOperator
                                    .trim(),

                                namaOperator
                                    .trim(),

                                passwordAdmin
                            )

                        // This runs only after createInitialAdmin returns normally; if that call
                        // throws, the success callback is skipped.
                        onSimpanBerhasil()

                    }

                }

            }
        ) {

            Text("Simpan")

        }

        Spacer(
            modifier =
                Modifier.height(15.dp)
        )

        if (pesanError.isNotEmpty()) {

            Text(
                text = pesanError
            )

        }

    }

}
