/*
 * Shows one row of the transaksi table at a time in a Compose form, and lets the user step through
 * rows, add, edit and delete them. It converts dates between the form's dd-MM-yyyy text and the
 * stored yyyy-MM-dd text. TransaksiScreen keeps every field in remembered state, and
 * tampilkanRecord fills that state from the row at a zero-based offset in id order. The menu
 * actions call tampilkanRecord after a move, delete or save so the form matches the database. The
 * mode string drives the flow: empty means browsing, while "INPUT" and "EDIT" unlock the fields
 * and switch the menu to save or cancel.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns form text like "05-03-2024" into "2024-03-05" for storage. Parsing uses SimpleDateFormat's
 * default lenient mode, so an out-of-range day rolls over: "31-02-2024" becomes "2024-03-02". Text
 * that cannot be parsed at all is returned as given, so it reaches the database unchanged rather
 * than throwing.
 */
internal fun formatTanggalDatabase(tanggal: String):String{

    return try{

        val input = SimpleDateFormat(
            "dd-MM-yyyy",
            Locale.getDefault()
        )

        val output = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )

        // parse(String) throws ParseException when it fails, and the catch below turns that into
        // the fallback. The !! only satisfies the nullable return type.
        val parsed =
            input.parse(tanggal)!!

        output.format(parsed)

    }catch(e:Exception){

        tanggal

    }

}

/**
 * Parses and reprints with the same HH:mm:ss pattern, which normalizes the text without changing
 * its layout: "7:05:03" comes back as "07:05:03". Anything unparseable is returned unchanged.
 */
private fun formatJam(jam:String):String{

    return try{

        val input = SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )

        val output = SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )

        val parsed =
            input.parse(jam)!!

        output.format(parsed)

    }catch(e:Exception){

        jam

    }

}

/**
 * Inverse of formatTanggalDatabase, used when a stored row is loaded: "2024-03-05" shows as
 * "05-03-2024". It has the same fallback, so an unparseable stored value is shown exactly as
 * stored.
 */
internal fun formatTanggalTampil(tanggal:String):String{

    return try{

        val input = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )

        val output = SimpleDateFormat(
            "dd-MM-yyyy",
            Locale.getDefault()
        )

        val parsed =
            input.parse(tanggal)!!

        output.format(parsed)

    }catch(e:Exception){

        tanggal

    }

}

/**
 * Form screen for the transaksi table. databaseHelper supplies both the readable and the writable
 * database. onKembali is called only from the KEMBALI menu item. All state is held with remember,
 * so it survives recomposition but not leaving composition. Each time the screen enters
 * composition, the two LaunchedEffect blocks reload the kebun list and the last row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransaksiScreen(

    databaseHelper: DatabaseHelper,

    onKembali:() -> Unit

){

    // ==========================
    // STATE
    // ==========================

    var idTransaksi by remember { mutableStateOf(0) }

    // nomor and status are kept as text because they back text fields. tampilkanRecord fills them
    // from integer columns, and SIMPAN converts them back with toIntOrNull.
    var nomor by remember { mutableStateOf("") }

    var tanggal by remember { mutableStateOf("") }

    var jam by remember { mutableStateOf("") }

    // kebunId is what gets saved, while kebunNama is only for display. Both are set together,
    // either from the joined row or from a dropdown pick. A kebunId of 0 means no kebun is chosen,
    // which SIMPAN rejects.
    var kebunId by remember { mutableStateOf(0) }

    var kebunNama by remember { mutableStateOf("") }

    var status by remember { mutableStateOf("") }

    var keterangan by remember { mutableStateOf("") }

    var jumlah by remember { mutableStateOf("") }

    var penerima by remember { mutableStateOf("") }

    // mode is "" while browsing, "INPUT" for a new row and "EDIT" for the shown row. It controls
    // field editing, the kebun dropdown, the button label and which menu items appear.
    var mode by remember { mutableStateOf("") }

    var showMenu by remember { mutableStateOf(false) }

    // posisiRecord is the zero-based OFFSET of the shown row in id order, and jumlahRecord is the
    // row count, so valid positions run from 0 to jumlahRecord - 1. The navigation, delete and
    // save handlers keep both in step by hand instead of counting again.
    var posisiRecord by remember { mutableStateOf(0) }

    var jumlahRecord by remember { mutableStateOf(0) }

    // BACKUP DATA AWAL

    var nomorAwal by remember { mutableStateOf("") }

    // These copies, starting with nomorAwal above, are a snapshot taken by EDIT so that TIDAK can
    // restore the form without another query. TIDAK reads them only when mode is EDIT.
    var tanggalAwal by remember { mutableStateOf("") }

    var jamAwal by remember { mutableStateOf("") }

    var kebunIdAwal by remember { mutableStateOf(0) }

    var kebunNamaAwal by remember { mutableStateOf("") }

    var statusAwal by remember { mutableStateOf("") }

    var keteranganAwal by remember { mutableStateOf("") }

    var jumlahAwal by remember { mutableStateOf("") }

    var penerimaAwal by remember { mutableStateOf("") }

    // DROPDOWN KEBUN

    val daftarKebun = remember {

        // Filled by the first LaunchedEffect and read by the kebun dropdown. Because it is a state
        // list, adding items recomposes the menu.
        mutableStateListOf<KebunItem>()

    }

    // Can only become true in INPUT or EDIT mode; see onExpandedChange below.
    var kebunExpanded by remember {
        mutableStateOf(false)
    }

    // ==========================
    // TAMPILKAN RECORD
    // ==========================

    fun tampilkanRecord(position:Int) {

        val db = databaseHelper.readableDatabase

        // Fetches the single row at the given offset in id order. For example, with 5 rows,
        // position 4 gives the row with the largest id. The LEFT JOIN keeps rows whose kebun_id
        // matches no kebun, with nama_kebun returned as null.
        val cursor = db.rawQuery(

            """
            SELECT
                t.id,
                t.nomor,
                t.tanggal,
                t.jam,
                t.kebun_id,
                k.nama_kebun,
                t.status,
                t.keterangan,
                t.jumlah,
                t.penerima
            FROM transaksi t
            LEFT JOIN kebun k
                ON k.id = t.kebun_id
            ORDER BY t.id
            LIMIT 1 OFFSET ?
            """.trimIndent(),

            arrayOf(position.toString())

        )

        // If the offset is past the end, nothing is assigned and posisiRecord keeps its old value,
        // so the form keeps showing the previous row.
        if(cursor.moveToFirst()) {

            idTransaksi = cursor.getInt(0)

            // Read as an int, so a stored 7 shows as "7". status below is read the same way.
            nomor = cursor.getInt(1).toString()

            // Stored dates are yyyy-MM-dd and are converted here for display. SIMPAN converts them
            // back with formatTanggalDatabase.
            tanggal = formatTanggalTampil(cursor.getString(2))
            jam = formatJam(cursor.getString(3))

            kebunId = cursor.getInt(4)

            // This is null when the LEFT JOIN finds no kebun. The field then shows empty while
            // kebunId still holds the stored id.
            kebunNama = cursor.getString(5) ?: ""

            status = cursor.getInt(6).toString()

            keterangan = cursor.getString(7) ?: ""

            // Shown without a trailing ".0", so 12.0 shows as "12" and 12.75 as "12.75".
            jumlah = BigDecimal.valueOf(cursor.getDouble(8)).stripTrailingZeros().toPlainString()

            penerima = cursor.getString(9) ?: ""

            // Set only after a row was actually read, so the position stays matched to the data on
            // screen.
            posisiRecord = position

        }

        cursor.close()

    }

    // ==========================
    // LOAD DAFTAR KEBUN
    // ==========================

    LaunchedEffect(Unit) {

        // The key Unit never changes, so this runs once each time the screen enters composition.
        daftarKebun.clear()

        val db = databaseHelper.readableDatabase

        val cursor = db.rawQuery(

            """
            SELECT
                id,
                nama_kebun
            FROM kebun
            ORDER BY nama_kebun
            """.trimIndent(),

            null

        )

        // Each kebun becomes a KebunItem of id and name, in name order, which is also the order
        // the dropdown lists them.
        while(cursor.moveToNext()) {

            daftarKebun.add(

                KebunItem(

                    cursor.getInt(0),

                    cursor.getString(1)

                )

            )

        }

        cursor.close()

    }

    // ==========================
    // LOAD RECORD TERAKHIR
    // ==========================

    LaunchedEffect(Unit) {

        // Counts the rows first, then opens the last one, so the screen starts on the row with the
        // largest id. For example, 5 rows give jumlahRecord 5 and offset 4. With an empty table,
        // jumlahRecord stays 0 and the form stays blank.
        val db = databaseHelper.readableDatabase

        val cursor = db.rawQuery(

            """
            SELECT COUNT(*)
            FROM transaksi
            """.trimIndent(),

            null

        )

        if(cursor.moveToFirst()) {

            jumlahRecord = cursor.getInt(0)

        }

        cursor.close()

        if(jumlahRecord > 0) {

            tampilkanRecord(jumlahRecord - 1)

        }

    }

    // ==========================
    // UI
    // ==========================

    Column(

        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)

    ) {

        Text("TRANSAKSI")

        Spacer(
            modifier = Modifier.height(4.dp)
        )

        // Only this inner column scrolls, so all fields stay reachable on small screens while the
        // title stays fixed above them.
        Column(

            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(
                    rememberScrollState()
                ),

            verticalArrangement = Arrangement.Top,

            horizontalAlignment = Alignment.Start

        ) {

            // NOMOR

            val enabledInput = mode == "INPUT" || mode == "EDIT"

            // enabledInput is recomputed from mode on each recomposition and unlocks this and the
            // other editable fields only in INPUT or EDIT. NOMOR can be typed over freely, and
            // SIMPAN rejects non-numeric text.
            OutlinedTextField(
                value = nomor,
                onValueChange = {nomor = it},
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledInput,
                label = {
                    Text("NOMOR")
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )

            // TANGGAL and JAM below are never enabled and ignore input. They change only when a
            // row is loaded or when TAMBAH stamps the current date and time.
            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // TANGGAL

            OutlinedTextField(

                value = tanggal,

                onValueChange = {

                },

                modifier = Modifier
                    .fillMaxWidth(),

                enabled = false,

                label = {
                    Text("TANGGAL")
                },

                singleLine = true

            )

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // JAM

            OutlinedTextField(
                value = jam,
                onValueChange = {

                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                label = {
                    Text("JAM")
                },
                singleLine = true
            )

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // DROPDOWN KEBUN

            ExposedDropdownMenuBox(
                expanded = kebunExpanded,
                onExpandedChange = {
                    if (mode == "INPUT" || mode == "EDIT") {
                        // Toggles only in INPUT or EDIT. In browse mode the field shows the stored
                        // kebun, but the menu never opens.
                        kebunExpanded = !kebunExpanded
                    }
                }
            ) {

                // readOnly means the name cannot be typed, so only a menu pick sets kebunId and
                // kebunNama. menuAnchor positions the menu against this field.
                OutlinedTextField(
                    value = kebunNama,
                    onValueChange = {

                    },
                    modifier = Modifier.fillMaxWidth().menuAnchor(),
                    enabled = enabledInput,
                    readOnly = true,
                    label = {
                        Text("KEBUN")
                    },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(kebunExpanded)
                    },
                )

                ExposedDropdownMenu(
                    expanded = kebunExpanded,
                    onDismissRequest = {
                        kebunExpanded = false
                    }
                ) {

                    // An empty daftarKebun gives an empty menu, which leaves kebunId at 0 so
                    // SIMPAN cannot succeed.
                    daftarKebun.forEach { item ->

                        DropdownMenuItem(

                            text = {

                                Text(item.nama)

                            },

                            onClick = {

                                kebunId = item.id

                                kebunNama = item.nama

                                kebunExpanded = false

                            }

                        )

                    }

                }

            }

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // STATUS

            OutlinedTextField(
                value = status,
                onValueChange = {

                    if (it == "" || it == "1" || it == "2") {

                        // The whole new value is checked, so only empty, "1" or "2" get through.
                        // Typing "12" or pasting "3" is dropped, and the old value stays.
                        status = it

                    }

                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledInput,
                label = {
                    Text("STATUS")
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true
            )

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // KETERANGAN

            OutlinedTextField(
                value = keterangan,
                onValueChange = {
                    keterangan = it
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledInput,
                label = {
                    Text("KETERANGAN")
                },
                singleLine = true
            )

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // JUMLAH

            OutlinedTextField(
                value = jumlah,
                onValueChange = {
                    jumlah = it
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabledInput,
                label = {
                    Text("JUMLAH")
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal
                ),
                singleLine = true
            )

            Spacer(
                modifier = Modifier.height(3.dp)
            )

            // PENERIMA

            OutlinedTextField(

                value = penerima,

                onValueChange = {
                    penerima = it
                },

                modifier =
                    Modifier.fillMaxWidth(),

                enabled = enabledInput,

                label = {
                    Text("PENERIMA")
                },

                singleLine = true

            )

            Spacer(
                modifier = Modifier.height(5.dp)
            )
            Row(

                modifier = Modifier.fillMaxWidth(),

                horizontalArrangement = Arrangement.Center,

                verticalAlignment = Alignment.Top

            ) {

                // MENU BUTTON

                Button(

                    onClick = {
                        showMenu = true
                    },

                    modifier = Modifier.fillMaxWidth()
                ) {

                    // The same button opens the menu in every mode, and its label shows whether
                    // the menu holds navigation or save and cancel.
                    Text(
                        if(mode == "")
                            "MENU"
                        else
                            "SIMPAN / TIDAK"
                    )

                    // Declared inside the button content, so it is anchored to the button.
                    // showMenu opens it, and every item sets it back to false before acting.
                    DropdownMenu(

                        expanded = showMenu,

                        onDismissRequest = {
                            showMenu = false
                        }

                    ) {

                        // Browse mode offers navigation, TAMBAH, EDIT, HAPUS and KEMBALI. TAMBAH
                        // switches to INPUT and proposes MAX(nomor) + 1 as the next nomor: 42 when
                        // the largest is 41, or 1 on an empty table through COALESCE. It also
                        // stamps the current date and time, without touching idTransaksi or
                        // posisiRecord.
                        if(mode == "") {

                            // RECORD SEBELUMNYA

                            DropdownMenuItem(

                                text = {
                                    Text("SEBELUMNYA")
                                },

                                onClick = {

                                    showMenu = false

                                    if(posisiRecord > 0) {

                                        // Moves one offset back. At offset 0 the item is disabled,
                                        // and the guard also makes the click do nothing.
                                        tampilkanRecord(posisiRecord - 1)

                                    }

                                },

                                enabled = posisiRecord > 0

                            )

                            // RECORD BERIKUTNYA

                            DropdownMenuItem(

                                text = {
                                    Text("BERIKUTNYA")
                                },

                                onClick = {

                                    showMenu = false

                                    if(posisiRecord < jumlahRecord - 1) {

                                        // Moves one offset forward. With 5 rows the last valid
                                        // offset is 4, so the item is disabled there.
                                        tampilkanRecord(posisiRecord + 1)

                                    }

                                },

                                enabled = posisiRecord < jumlahRecord - 1

                            )

                            // INPUT BARU

                            DropdownMenuItem(

                                text = {
                                    Text("TAMBAH")
                                },

                                onClick = {

                                    showMenu = false

                                    mode = "INPUT"

                                    val db = databaseHelper.readableDatabase

                                    // nomor berikutnya = nomor terbesar + 1
                                    val cursor = db.rawQuery(

                                        """
                                        SELECT
                                            COALESCE(
                                                MAX(nomor),
                                                0
                                            ) + 1
                                        FROM transaksi
                                        """.trimIndent(),

                                        null

                                    )

                                    val nomorBaru =
                                        if(cursor.moveToFirst())
                                            cursor.getInt(0)
                                        else
                                            1

                                    cursor.close()

                                    nomor = nomorBaru.toString()

                                    tanggal = SimpleDateFormat(
                                        "dd-MM-yyyy",
                                        Locale.getDefault()
                                    ).format(Date())

                                    jam = SimpleDateFormat(
                                        "HH:mm:ss",
                                        Locale.getDefault()
                                    ).format(Date())

                                    kebunId = 0

                                    kebunNama = ""

                                    status = ""

                                    keterangan = ""

                                    jumlah = ""

                                    penerima = ""

                                }

                            )

                            // EDIT

                            DropdownMenuItem(

                                text = {
                                    Text("EDIT")
                                },

                                onClick = {

                                    showMenu = false

                                    if(jumlahRecord > 0 && idTransaksi > 0) {

                                        // Snapshot of the form as loaded, taken before mode
                                        // changes so TIDAK can restore it. The idTransaksi > 0
                                        // check excludes the state before any row was loaded and
                                        // the state after the last row was deleted.
                                        nomorAwal = nomor

                                        tanggalAwal = tanggal

                                        jamAwal = jam

                                        kebunIdAwal = kebunId

                                        kebunNamaAwal = kebunNama

                                        statusAwal = status

                                        keteranganAwal = keterangan

                                        jumlahAwal = jumlah

                                        penerimaAwal = penerima

                                        mode = "EDIT"

                                    }

                                },

                                enabled = jumlahRecord > 0 && idTransaksi > 0

                            )

                            // HAPUS

                            DropdownMenuItem(

                                text = {
                                    Text("HAPUS")
                                },

                                onClick = {

                                    showMenu = false

                                    if(jumlahRecord > 0 && idTransaksi > 0) {

                                        // Deletes by the primary key id, not by offset. hasil is
                                        // the number of rows removed.
                                        val db = databaseHelper.writableDatabase

                                        val hasil = db.delete(
                                            "transaksi",
                                            "id = ?",
                                            arrayOf(idTransaksi.toString())
                                        )

                                        // The count is lowered and the form refreshed only when a
                                        // row was actually removed. With 0 deleted, the form keeps
                                        // showing the same row.
                                        if(hasil > 0) {

                                            jumlahRecord -= 1

                                            // When the last row is gone, every field is reset and
                                            // idTransaksi is set to 0. That disables EDIT and
                                            // HAPUS until a new row is saved.
                                            if(jumlahRecord <= 0) {

                                                jumlahRecord = 0

                                                posisiRecord = 0

                                                idTransaksi = 0

                                                nomor = ""

                                                tanggal = ""

                                                jam = ""

                                                kebunId = 0

                                                kebunNama = ""

                                                status = ""

                                                keterangan = ""

                                                jumlah = ""

                                                penerima = ""

                                            } else {

                                                // Rows after the deleted one shift down one offset,
                                                // so the same position now holds the next row. The
                                                // position is pulled back only when the last row by
                                                // offset was deleted. For example, with 3 rows at
                                                // offset 2, a delete leaves 2 rows and moves to
                                                // offset 1.
                                                if(posisiRecord >= jumlahRecord) {

                                                    posisiRecord = jumlahRecord - 1

                                                }

                                                tampilkanRecord(posisiRecord)

                                            }

                                        }

                                    }

                                },

                                enabled = jumlahRecord > 0 && idTransaksi > 0

                            )

                            // KEMBALI

                            DropdownMenuItem(

                                text = {
                                    Text("KEMBALI")
                                },

                                onClick = {

                                    showMenu = false

                                    onKembali()

                                }

                            )

                        } else {

                            // SIMPAN

                            DropdownMenuItem(

                                text = {
                                    Text("SIMPAN")
                                },

                                onClick = {

                                    showMenu = false

                                    if(
                                        nomor.isBlank() ||
                                        tanggal.isBlank() ||
                                        jam.isBlank() ||
                                        kebunId <= 0 ||
                                        status.isBlank() ||
                                        jumlah.isBlank()
                                    ) return@DropdownMenuItem

                                    val nomorInt = nomor.toIntOrNull() ?: return@DropdownMenuItem

                                    val statusInt = status.toIntOrNull() ?: return@DropdownMenuItem

                                    val jumlahDouble = jumlah.toDoubleOrNull() ?: return@DropdownMenuItem

                                    val db = databaseHelper.writableDatabase

                                    val values = ContentValues().apply {

                                        // Reached only when nomor, tanggal, jam, status and jumlah
                                        // are non-blank, a kebun is chosen and the three numbers
                                        // parse. Otherwise the handler returns with mode unchanged
                                        // and shows no message. keterangan and penerima may be
                                        // empty.
                                        put("nomor", nomorInt)

                                        // The form date dd-MM-yyyy becomes yyyy-MM-dd, the layout
                                        // tampilkanRecord expects when reading it back.
                                        put("tanggal", formatTanggalDatabase(tanggal))

                                        // Stored as the form holds it, which is HH:mm:ss text from
                                        // loading or from TAMBAH.
                                        put("jam", jam)

                                        put("kebun_id", kebunId)

                                        put("status", statusInt)

                                        put("keterangan", keterangan)

                                        put("jumlah", jumlahDouble)

                                        put("penerima", penerima)

                                        // Both columns are written as NULL on every insert and
                                        // also on every update, which clears any value an edited
                                        // row had.
                                        putNull("kode_operator")

                                        putNull("integrity_hash")

                                    }

                                    if(mode == "INPUT") {

                                        // insert returns the new row id, or -1 on failure. On
                                        // failure mode stays INPUT, so the entry can be saved
                                        // again or cancelled.
                                        val hasil = db.insert("transaksi", null, values)

                                        if(hasil != -1L) {

                                            idTransaksi = hasil.toInt()

                                            jumlahRecord += 1

                                            // Treats the new row as last in id order and loads it
                                            // at that offset. For example, if the count was 5, it
                                            // becomes 6 and the offset is 5.
                                            posisiRecord = jumlahRecord - 1

                                            mode = ""

                                            tampilkanRecord(posisiRecord)

                                        }

                                    } else if(
                                        db.update(
                                            "transaksi",
                                            values,
                                            "id = ?",
                                            arrayOf(idTransaksi.toString())
                                        ) > 0
                                    ) {

                                        // update returns the number of rows changed. When that is
                                        // 0, this branch is skipped and the form stays in EDIT.
                                        mode = ""

                                        // The same offset is reloaded, so the form shows the
                                        // values as stored.
                                        tampilkanRecord(posisiRecord)

                                    }

                                }

                            )

                            // TIDAK / BATAL

                            DropdownMenuItem(

                                text = {
                                    Text("TIDAK")
                                },

                                onClick = {

                                    showMenu = false

                                    if(mode == "EDIT") {

                                        // Cancelling an EDIT restores the snapshot without a
                                        // query, so the form shows exactly what it showed before
                                        // EDIT.
                                        nomor = nomorAwal

                                        tanggal = tanggalAwal

                                        jam = jamAwal

                                        kebunId = kebunIdAwal

                                        kebunNama = kebunNamaAwal

                                        status = statusAwal

                                        keterangan = keteranganAwal

                                        jumlah = jumlahAwal

                                        penerima = penerimaAwal

                                    } else if(jumlahRecord > 0) {

                                        // Cancelling an INPUT reloads the row at the remembered
                                        // offset, which TAMBAH left unchanged, replacing the
                                        // proposed values.
                                        tampilkanRecord(posisiRecord)

                                    }

                                    mode = ""

                                }

                            )

                        }
                    }
                }
            }
        }
    }
}
