/*
 * Shows a report of transaksi rows filtered by a date range and a kebun range. Choices live in the
 * screen's own state until TAMPILKAN passes them to DatabaseHelper. The query fills hasil and
 * totalSaldo, and the list and the total are drawn from those two values. CETAK sends the same two
 * values to LaporanPrintAdapter through the system PrintManager, so it prints whatever was last
 * shown. Before the first TAMPILKAN, that is an empty list and a total of 0.0.
 */
package com.galdaria

import android.content.Context
import android.print.PrintManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper
import com.galdaria.database.KebunLaporanData
import com.galdaria.database.LaporanTransaksiData
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats an amount with Indonesian digit grouping, for example 1500000.0 as "1.500.000".
 */
internal fun formatAngka(angka: Double): String {

    // A new formatter is built on each call. The id-ID locale also uses a comma for fractions, so
    // 7000.25 is shown as 7.000,25.
    return NumberFormat.getNumberInstance(Locale.forLanguageTag("id-ID")).format(angka)

}

@Composable
fun LaporanScreen(

    databaseHelper: DatabaseHelper,

    onKembali: () -> Unit

) {

    val context = LocalContext.current

    // The list is read once, when the screen enters composition, and is not reloaded while the
    // screen stays open.
    val daftarKebun = remember { databaseHelper.getDaftarKebunLaporan() }

    // Dates are typed as dd-MM-yyyy, as TransaksiScreen shows them, and turned back into the stored
    // yyyy-MM-dd form only for the query.
    val hariIni = remember { SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()) }

    // The start date defaults to the earliest stored transaksi date in display form. It falls back
    // to today when there are no transaksi, so the default range covers every row up to today.
    var tanggalMulai by remember {
        mutableStateOf(
            databaseHelper.getTanggalTransaksiPertama()?.let { formatTanggalTampil(it) } ?: hariIni
        )
    }

    var tanggalAkhir by remember { mutableStateOf(hariIni) }

    // The kebun range defaults to the first and last entries in the list, so every kebun is
    // included by default. Both values are null when the list is empty.
    var kebunMulai by remember { mutableStateOf(daftarKebun.firstOrNull()) }

    var kebunAkhir by remember { mutableStateOf(daftarKebun.lastOrNull()) }

    // TAMPILKAN is the only place this is replaced. Both the row list below and CETAK read it.
    var hasil by remember { mutableStateOf<List<LaporanTransaksiData>>(emptyList()) }

    // This value comes from getTotalSaldoKeseluruhan, not from hasil, so it ignores the date and
    // kebun filters.
    var totalSaldo by remember { mutableStateOf(0.0) }

    var pesan by remember { mutableStateOf("") }

    Column(

        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)
            .verticalScroll(rememberScrollState())

    ) {

        Text("LAPORAN")

        Spacer(Modifier.height(8.dp))

        // The text is not checked here. Whatever is typed goes straight to formatTanggalDatabase
        // when TAMPILKAN is pressed.
        OutlinedTextField(
            value = tanggalMulai,
            onValueChange = { tanggalMulai = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("TANGGAL MULAI") },
            singleLine = true
        )

        OutlinedTextField(
            value = tanggalAkhir,
            onValueChange = { tanggalAkhir = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("TANGGAL AKHIR") },
            singleLine = true
        )

        // PilihKebun keeps no selection of its own. The chosen item only reaches the screen
        // through these lambdas.
        PilihKebun("KEBUN MULAI", daftarKebun, kebunMulai) { kebunMulai = it }

        PilihKebun("KEBUN AKHIR", daftarKebun, kebunAkhir) { kebunAkhir = it }

        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {

            // If either kebun is null, the database is not queried and the result is empty. The
            // total saldo is still refreshed, and pesan is set after hasil so that it reflects the
            // new result.
            Button(onClick = {
                val mulai = kebunMulai
                val akhir = kebunAkhir
                hasil =
                    if (mulai == null || akhir == null) emptyList()
                    else databaseHelper.getLaporanTransaksi(
                        formatTanggalDatabase(tanggalMulai),
                        formatTanggalDatabase(tanggalAkhir),
                        mulai.id,
                        akhir.id
                    )
                totalSaldo = databaseHelper.getTotalSaldoKeseluruhan()
                pesan = if (hasil.isEmpty()) "Tidak ada transaksi" else ""
            }) { Text("TAMPILKAN") }

            // A null print-attributes argument leaves paper and layout choices to the print
            // dialog. The adapter receives the current hasil and totalSaldo, even if they are
            // still the initial empty values.
            Button(onClick = {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                printManager.print(
                    "Laporan_Kebun",
                    LaporanPrintAdapter(context, hasil, totalSaldo),
                    null
                )
            }) { Text("CETAK") }

            Button(onClick = onKembali) { Text("KEMBALI") }
        }

        Spacer(Modifier.height(8.dp))

        if (pesan.isNotEmpty()) {
            Text(pesan)
        }

        // saldoBerjalan comes ready-made from getLaporanTransaksi and is not recomputed here.
        // Status 1 is shown as MASUK, and any other value as KELUAR.
        hasil.forEach { row ->
            Text(
                "${formatTanggalTampil(row.tanggal)}  ${row.namaKebun}  " +
                    "${if (row.status == 1) "MASUK" else "KELUAR"}  ${formatAngka(row.jumlah)}  " +
                    "saldo ${formatAngka(row.saldoBerjalan)}"
            )
        }

        Spacer(Modifier.height(8.dp))

        Text("TOTAL SALDO: ${formatAngka(totalSaldo)}")

    }

}

/**
 * Draws a read-only dropdown. The text field shows the selected kebun's name, or is blank when
 * terpilih is null. The menu's open state is local, and every pick goes back to the caller through
 * onPilih.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PilihKebun(

    judul: String,

    daftarKebun: List<KebunLaporanData>,

    terpilih: KebunLaporanData?,

    onPilih: (KebunLaporanData) -> Unit

) {

    var expanded by remember { mutableStateOf(false) }

    // Tapping the anchor toggles the menu between open and closed.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {

        OutlinedTextField(
            value = terpilih?.namaKebun ?: "",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(),
            readOnly = true,
            label = { Text(judul) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {

            // Picking an item reports it first and then closes the menu. An empty list opens an
            // empty menu.
            daftarKebun.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.namaKebun) },
                    onClick = {
                        onPilih(item)
                        expanded = false
                    }
                )
            }

        }

    }

}
