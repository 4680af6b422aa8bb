/*
 * Shows one operator record at a time from DatabaseHelper and lets the user page through records,
 * delete the shown one, or enter a new one. On first composition it loads the record from
 * getOperatorTerakhir into the field states; the ^ and v buttons replace it with getOperatorAtas
 * or getOperatorBawah of the current id. INPUT clears everything and switches the disabled fields
 * into entry mode. Pressing Done on the level field validates the entries and opens a confirmation
 * dialog whose Simpan button calls simpanOperator. All handlers share the same remembered state,
 * and pesan carries the single status line that any edit clears.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.galdaria.database.OperatorData

/**
 * Composable screen; onKembali is called unchanged by the KEMBALI button, so leaving the screen is
 * left entirely to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OperatorScreen(
    databaseHelper: DatabaseHelper,
    onKembali: () -> Unit
) {
    // Data operator
    var operatorAktif by remember { mutableStateOf<OperatorData?>(null) }
    // False means view mode: every field is disabled and reflects operatorAktif; true means entry
    // mode for a new record.
    var isInput by remember { mutableStateOf(false) }
    var kode by remember { mutableStateOf("") }
    var nama by remember { mutableStateOf("") }
    // Never filled from a record, so in view mode the password field always stays empty.
    var password by remember { mutableStateOf("") }
    // Kept as text for the field; the level filter only lets it be "", "1" or "9", so after the
    // blank check in onDone the level.toInt() in the save handler receives 1 or 9.
    var level by remember { mutableStateOf("") }
    var pesan by remember { mutableStateOf("") }
    var showConfirm by remember { mutableStateOf(false) }

    // Chains the fields through the IME Next actions in the order kode, nama, password, then
    // level.
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusPassword = remember { FocusRequester() }
    val focusLevel = remember { FocusRequester() }
    // May be null when no keyboard controller is available, hence the safe call on hide.
    val controller = LocalSoftwareKeyboardController.current

    // Also nulls operatorAktif, so DELET, ^ and v do nothing until a record is shown again after a
    // save.
    fun mulaiInput() {
        operatorAktif = null
        kode = ""
        nama = ""
        password = ""
        level = ""
        pesan = ""
        isInput = true
        focusKode.requestFocus()
    }

    // The code field is enabled only once INPUT's change is composed, so focus is requested then.
    LaunchedEffect(isInput) { if (isInput) focusKode.requestFocus() }

    // A null argument returns without changing anything, so callers that may pass null must clear
    // the fields themselves. Otherwise it fills the fields, blanks password and pesan, and returns
    // to view mode.
    fun tampilkanOperator(data: OperatorData?) {
        if (data == null) return
        operatorAktif = data
        kode = data.kodeOperator
        nama = data.namaOperator
        password = ""
        level = data.level.toString()
        pesan = ""
        isInput = false
    }

    // Runs once when the screen enters composition. Unlike tampilkanOperator it leaves isInput and
    // pesan alone, and with no stored record the fields keep their empty initial values.
    LaunchedEffect(Unit) {
        val data = databaseHelper.getOperatorTerakhir()
        operatorAktif = data
        if (data != null) {
            kode = data.kodeOperator
            nama = data.namaOperator
            password = ""
            level = data.level.toString()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "INDUK OPERATOR")

        Spacer(modifier = Modifier.height(20.dp))

        // Kode Operator
        OutlinedTextField(
            value = kode,
            onValueChange = { if (isInput) { kode = it; pesan = "" } },
            label = { Text("Kode Operator") },
            enabled = isInput,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusNama.requestFocus() }),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focusKode)
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Nama Operator
        OutlinedTextField(
            value = nama,
            onValueChange = { if (isInput) { nama = it; pesan = "" } },
            label = { Text("Nama Operator") },
            enabled = isInput,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusPassword.requestFocus() }),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focusNama)
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Password
        OutlinedTextField(
            value = password,
            onValueChange = { if (isInput) { password = it; pesan = "" } },
            label = { Text("") },
            enabled = isInput,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusLevel.requestFocus() }),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focusPassword)
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Level
        OutlinedTextField(
            value = level,
            onValueChange = { if (isInput && (it.isEmpty() || it == "1" || it == "9")) { level = it; pesan = "" } },
            label = { Text("") },
            enabled = isInput,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                controller?.hide()
                when {
                    // Checks run in order and only the first gap is reported: with kode "A1" and
                    // both nama and password blank, only "Nama Operator harus diisi" appears.
                    kode.isBlank() -> pesan = "Kode Operator harus diisi"
                    nama.isBlank() -> pesan = "Nama Operator harus diisi"
                    password.isBlank() -> pesan = "Password harus diisi"
                    level.isBlank() -> pesan = "Level harus diisi"
                    else -> showConfirm = true
                }
            }),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focusLevel)
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Takes up no space when there is no message.
        if (pesan.isNotEmpty()) {
            Text(text = pesan)
            Spacer(modifier = Modifier.height(10.dp))
        }

        // Tombol Utama
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            Button(onClick = { mulaiInput() }) { Text("INPUT") }
            Button(onClick = {
                operatorAktif?.let {
                    // After a deletion the latest remaining record is shown, or empty fields when
                    // none is left. The message is set after tampilkanOperator because that call
                    // clears pesan.
                    if (databaseHelper.hapusOperator(it.id)) {
                        val operator = databaseHelper.getOperatorTerakhir()
                        // Clearing here is needed because tampilkanOperator(null) returns without
                        // touching the fields.
                        if (operator == null) { operatorAktif = null; kode = ""; nama = ""; level = "" }
                        tampilkanOperator(operator)
                        pesan = "Data berhasil dihapus"
                    }
                }
            }) { Text("DELET") }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Tombol Navigasi
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            Button(onClick = {
                operatorAktif?.let {
                    // When the lookup returns null the current record simply stays on screen; the
                    // v button below behaves the same with getOperatorBawah.
                    val operator = databaseHelper.getOperatorAtas(it.id)
                    operator?.let { op -> tampilkanOperator(op) }
                }
            }) { Text("^") }
            Button(onClick = {
                operatorAktif?.let {
                    val operator = databaseHelper.getOperatorBawah(it.id)
                    operator?.let { op -> tampilkanOperator(op) }
                }
            }) { Text("v") }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Tombol Kembali
        Button(onClick = onKembali) { Text("KEMBALI") }
    }

    // Only reachable through the onDone validation, so every field is non-blank when Simpan is
    // pressed.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("Simpan Data?") },
            text = {
                Column {
                    Text("Apakah data operator ingin disimpan?")
                    Spacer(modifier = Modifier.height(10.dp))
                    Text("Catatan :")
                    Text("- Kode Operator bersifat permanen")
                }
            },
            confirmButton = {
                Button(onClick = {
                    val berhasil = databaseHelper.simpanOperator(kode, nama, password, level.toInt())
                    if (berhasil) {
                        // Entry mode ends and the record from getOperatorTerakhir is shown; pesan
                        // is set after tampilkanOperator because that call clears it.
                        showConfirm = false; isInput = false
                        val operator = databaseHelper.getOperatorTerakhir()
                        tampilkanOperator(operator)
                        pesan = "Data operator berhasil disimpan"
                    } else {
                        // The dialog closes but isInput and the typed values remain, so the user
                        // can edit kode and press Done again.
                        showConfirm = false
                        pesan = "Kode Operator sudah digunakan"
                    }
                }) { Text("Simpan") }
            },
            dismissButton = {
                Button(onClick = { showConfirm = false }) { Text("Kembali") }
            }
        )
    }
}
