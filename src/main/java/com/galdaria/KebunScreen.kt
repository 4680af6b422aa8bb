/*
 * Shows the rows of the kebun table one at a time and lets the user add, edit and delete them. All
 * screen state lives in remembered MutableState values, and the private tampilkanRecord loads the
 * row at a zero-based offset, ordered by id, into those values. The mode value switches the screen
 * between browsing (""), adding ("INPUT") and editing ("EDIT"). The input fields and the
 * Simpan/Batal row are active only while adding or editing, and the navigation, Tambah, Edit,
 * Hapus and Kembali buttons only while browsing. The row count is read once on entry and then
 * adjusted in memory by each insert and delete.
 */
package com.galdaria

import android.content.ContentValues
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
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper

@Composable
fun KebunScreen(
    databaseHelper: DatabaseHelper,
    onKembali: () -> Unit
) {
    // Row id of the displayed record, or 0 when none is shown: at start with an empty table, after
    // Tambah, and after the last row is deleted; Edit and Hapus stay disabled while it is 0.
    val idKebun = remember { mutableStateOf(0) }
    val kodeKebun = remember { mutableStateOf("") }
    val namaKebun = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    // "" means browsing, "INPUT" means a new record is being typed and "EDIT" means the shown
    // record is being changed; every enabled flag and click guard below compares against these
    // exact strings.
    val mode = remember { mutableStateOf("") }
    // Zero-based offset of the shown record among rows ordered by id; valid values run from 0 to
    // jumlahRecord - 1, and Prev and Next keep it inside that range.
    val posisiRecord = remember { mutableStateOf(0) }
    // In-memory row count, loaded once by the effect below and then only incremented on insert or
    // decremented on delete, never recounted.
    val jumlahRecord = remember { mutableStateOf(0) }
    val focusManager = LocalFocusManager.current
    val fieldKodeKebun = remember { FocusRequester() }
    // Snapshot of the three text fields taken when Edit is pressed, so Batal can put back what was
    // shown before editing.
    val kodeBackup = remember { mutableStateOf("") }
    val namaBackup = remember { mutableStateOf("") }
    val keteranganBackup = remember { mutableStateOf("") }
    // The fields are enabled only once Tambah's or Edit's mode is composed, so focus is requested
    // then.
    LaunchedEffect(mode.value) { if (mode.value != "") fieldKodeKebun.requestFocus() }

    // Keyed on Unit, so it runs once when the screen enters composition: it counts the rows and
    // then shows the last one, e.g. 3 rows load offset 2.
    LaunchedEffect(Unit) {

        val cursor = databaseHelper.readableDatabase.rawQuery("""
            SELECT COUNT(*)
            FROM kebun
        """.trimIndent(), null)

        if (cursor.moveToFirst()) {
            jumlahRecord.value = cursor.getInt(0)
        }

        cursor.close()

        // With an empty table nothing is loaded, so the fields stay blank, the position stays 0
        // and Prev, Next, Edit and Hapus are all disabled.
        if (jumlahRecord.value > 0) {

            tampilkanRecord(
                databaseHelper,
                idKebun,
                kodeKebun,
                namaKebun,
                keterangan,
                posisiRecord,
                jumlahRecord.value - 1
            )

        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {

        Text("INDUK SUBJEK")

        Spacer(Modifier.height(12.dp))

        // Only this field carries the focus requester; ImeAction.Next on it and on Nama Kebun
        // moves focus down to the next field.
        OutlinedTextField(
            value = kodeKebun.value,
            onValueChange = { kodeKebun.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(fieldKodeKebun),
            enabled = mode.value == "INPUT" || mode.value == "EDIT",
            label = {
                Text("Kode Kebun")
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(
                        FocusDirection.Down
                    )
                }
            ),
            singleLine = true
        )

        Spacer(Modifier.height(8.dp))

        OutlinedTextField(
            value = namaKebun.value,
            onValueChange = { namaKebun.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = mode.value == "INPUT" || mode.value == "EDIT",
            label = {
                Text("Nama Kebun")
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                        focusManager.moveFocus(
                            FocusDirection.Down
                        )
                }
            ),
            singleLine = true
        )

        Spacer(Modifier.height(8.dp))

        // The last field uses ImeAction.Done, which clears focus instead of moving on.
        OutlinedTextField(
            value = keterangan.value,
            onValueChange = { keterangan.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = mode.value == "INPUT" || mode.value == "EDIT",
            label = {
                Text("Keterangan")
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true
        )

        Spacer(Modifier.height(10.dp))

        // The Simpan/Batal row is composed only while adding or editing, so its buttons need no
        // enabled flag of their own.
        if (mode.value == "INPUT" || mode.value == "EDIT") {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {

                Button(
                    onClick = {
                        if (
                            kodeKebun.value.isNotBlank() &&
                            namaKebun.value.isNotBlank()
                        ) {

                            val db = databaseHelper.writableDatabase

                            if (mode.value == "INPUT") {

                                // Trimmed values are written to the table, but the on-screen
                                // fields keep the text as typed until the record is loaded again.
                                val values = ContentValues().apply {

                                    put(
                                        "kode_kebun",
                                        kodeKebun.value.trim()
                                    )

                                    put(
                                        "nama_kebun",
                                        namaKebun.value.trim()
                                    )

                                    put(
                                        "keterangan",
                                        keterangan.value.trim()
                                    )

                                    // integrity_hash is left empty on insert
                                    putNull(
                                        "integrity_hash"
                                    )

                                }

                                val newId =
                                    db.insert(
                                        "kebun",
                                        null,
                                        values
                                    )

                                // insert returns -1 when it fails; the mode then stays "INPUT" and
                                // the typed values remain for another try.
                                if (newId != -1L) {

                                    idKebun.value =
                                        newId.toInt()

                                    // The new row is treated as the last position: with 3 rows the
                                    // count becomes 4 and the position 3, and leaving INPUT mode
                                    // re-enables navigation.
                                    jumlahRecord.value += 1

                                    posisiRecord.value =
                                        jumlahRecord.value - 1

                                    mode.value = ""

                                }

                            } else if (
                                mode.value == "EDIT"
                            ) {

                                // Only the three text columns are set here, so the update leaves
                                // integrity_hash as it is.
                                val values = ContentValues().apply {

                                    put(
                                        "kode_kebun",
                                        kodeKebun.value.trim()
                                    )

                                    put(
                                        "nama_kebun",
                                        namaKebun.value.trim()
                                    )

                                    put(
                                        "keterangan",
                                        keterangan.value.trim()
                                    )

                                }

                                // The row is found by the id captured when the record was
                                // displayed, not by its position.
                                val affectedRows =
                                    db.update(
                                        "kebun",
                                        values,
                                        "id = ?",
                                        arrayOf(
                                            idKebun.value.toString()
                                        )
                                    )

                                // If no row matched the id, the screen stays in EDIT mode with the
                                // typed values.
                                if (affectedRows > 0) {
                                    mode.value = ""
                                }

                            }

                        }
                    },
                ) {
                    Text("Simpan")
                }

                // Batal works by mode: in EDIT it restores the snapshot, and in INPUT it reloads
                // the record at posisiRecord, which Tambah left unchanged, so the record shown
                // before Tambah returns. With an empty table the fields simply stay blank.
                Button(
                    onClick = {
                        if (
                            mode.value == "EDIT"
                        ) {

                            kodeKebun.value =
                                kodeBackup.value

                            namaKebun.value =
                                namaBackup.value

                            keterangan.value =
                                keteranganBackup.value
                        }

                        if (
                            mode.value == "INPUT" &&
                            jumlahRecord.value > 0
                        ) {

                            tampilkanRecord(
                                databaseHelper,
                                idKebun,
                                kodeKebun,
                                namaKebun,
                                keterangan,
                                posisiRecord,
                                posisiRecord.value
                            )
                        }

                        mode.value = ""
                    },
                ) {
                    Text("Batal")
                }
            }

            Spacer(Modifier.height(8.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // Each navigation click repeats its enabled condition as a guard, so a click that
            // arrives after the state has changed cannot step outside 0 .. jumlahRecord - 1.
            Button(
                onClick = {

                    if (
                        mode.value == "" &&
                        posisiRecord.value > 0
                    ) {

                        tampilkanRecord(
                            databaseHelper,
                            idKebun,
                            kodeKebun,
                            namaKebun,
                            keterangan,
                            posisiRecord,
                            posisiRecord.value - 1
                        )

                    }

                },
                enabled = mode.value == "" &&
                        posisiRecord.value > 0
            ) {
                Text("Prev")
            }

            // Next stops at the last offset: with 4 rows, position 3 disables it.
            Button(
                onClick = {

                    if (
                        mode.value == "" &&
                        posisiRecord.value <
                        jumlahRecord.value - 1
                    ) {

                        tampilkanRecord(
                            databaseHelper,
                            idKebun,
                            kodeKebun,
                            namaKebun,
                            keterangan,
                            posisiRecord,
                            posisiRecord.value + 1
                        )

                    }

                },
                enabled = mode.value == "" &&
                        posisiRecord.value <
                        jumlahRecord.value - 1
            ) {
                Text("Next")
            }
        }

        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // Tambah blanks the fields and sets the id to 0 but keeps posisiRecord, which Batal
            // later uses to go back.
            Button(
                onClick = {

                    mode.value = "INPUT"

                    idKebun.value = 0
                    kodeKebun.value = ""
                    namaKebun.value = ""
                    keterangan.value = ""

                    fieldKodeKebun.requestFocus()

                },
                enabled = mode.value == ""
            ) {
                Text("Tambah")
            }

            // Edit needs a loaded record (id above 0) and copies the current fields into the
            // backups before switching modes.
            Button(
                onClick = {

                    if (
                        mode.value == "" &&
                        jumlahRecord.value > 0 &&
                        idKebun.value > 0
                    ) {

                        kodeBackup.value =
                            kodeKebun.value

                        namaBackup.value =
                            namaKebun.value

                        keteranganBackup.value =
                            keterangan.value

                        mode.value = "EDIT"

                        fieldKodeKebun.requestFocus()

                    }

                },
                enabled = mode.value == "" &&
                        jumlahRecord.value > 0 &&
                        idKebun.value > 0
            ) {
                Text("Edit")
            }
        }

        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // Hapus deletes the shown row by id; the old position is saved first so a neighbouring
            // record can be chosen afterwards.
            Button(
                onClick = {

                    if (
                        mode.value == "" &&
                        jumlahRecord.value > 0 &&
                        idKebun.value > 0
                    ) {

                        val db =
                            databaseHelper.writableDatabase

                        val posisiLama =
                            posisiRecord.value

                        val deletedRows =
                            db.delete(
                                "kebun",
                                "id = ?",
                                arrayOf(
                                    idKebun.value.toString()
                                )
                            )

                        // The count drops only when a row was actually deleted; when it reaches 0,
                        // the id, position and fields are reset to the empty-table state.
                        if (deletedRows > 0) {

                            jumlahRecord.value -= 1

                            if (
                                jumlahRecord.value <= 0
                            ) {

                                jumlahRecord.value = 0

                                posisiRecord.value = 0

                                idKebun.value = 0

                                kodeKebun.value = ""
                                namaKebun.value = ""
                                keterangan.value = ""

                            } else {

                                // The same offset now holds the following row, unless the last row
                                // was removed. For example, with 5 rows and position 4 the count
                                // becomes 4 and the position moves to 3, while deleting at
                                // position 2 keeps position 2.
                                val posisiBaru =
                                    if (
                                        posisiLama >=
                                        jumlahRecord.value
                                    ) {

                                        jumlahRecord.value - 1

                                    } else {

                                        posisiLama

                                    }

                                tampilkanRecord(
                                    databaseHelper,
                                    idKebun,
                                    kodeKebun,
                                    namaKebun,
                                    keterangan,
                                    posisiRecord,
                                    posisiBaru
                                )

                            }

                        }

                    }

                },
                enabled = mode.value == "" &&
                        jumlahRecord.value > 0 &&
                        idKebun.value > 0
            ) {
                Text("Hapus")

            }

            // Kembali calls onKembali only while browsing, so unsaved input cannot be left by this
            // button.
            Button(
                onClick = {

                    if (mode.value == "") {
                        onKembali()
                    }

                },
                enabled = mode.value == ""
            ) {
                Text("Kembali")
            }
        }

    }
}

/**
 * Runs the query and copies the row at offset indexRecord into the given states. posisiRecord and
 * the fields change only when a row is found, so an index past the end leaves the screen
 * unchanged. The cursor is closed in both cases.
 */
private fun tampilkanRecord(
    databaseHelper: DatabaseHelper,
    idKebun: MutableState<Int>,
    kodeKebun: MutableState<String>,
    namaKebun: MutableState<String>,
    keterangan: MutableState<String>,
    posisiRecord: MutableState<Int>,
    indexRecord: Int
) {

    // The row is selected by position: ORDER BY id gives a stable order, and the offset is passed
    // as a bound argument, so index 0 is the lowest id.
    val cursor = databaseHelper.readableDatabase.rawQuery("""
        SELECT
            id,
            kode_kebun,
            nama_kebun,
            keterangan
        FROM kebun
        ORDER BY id
        LIMIT 1 OFFSET ?
    """.trimIndent(),
        arrayOf(indexRecord.toString())
    )

    if (cursor.moveToFirst()) {

        idKebun.value =
            cursor.getInt(0)

        kodeKebun.value =
            cursor.getString(1)

        namaKebun.value =
            cursor.getString(2)

        // A NULL keterangan becomes an empty string so that the text field always gets a String.
        keterangan.value =
            cursor.getString(3) ?: ""

        posisiRecord.value = indexRecord

    }

    cursor.close()
}
