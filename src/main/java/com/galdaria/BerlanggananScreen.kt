/*
 * Renders a subscription screen where the user picks a period of 1, 3, 6 or 12 months, receives a
 * time-derived VKIRIM code and types a VREG code to activate it. Picking a period regenerates
 * VKIRIM and clears VREG, the ready flag and the message. The keyboard's Done action sets the
 * ready flag, which is the only thing that enables the register button. Pressing that button
 * checks VREG against a value computed from VKIRIM and, on a match, asks databaseHelper to store
 * the chosen month count.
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
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper
import java.util.Calendar

@Composable
fun BerlanggananScreen(
    databaseHelper: DatabaseHelper,
    onKembali: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    // Holds 0 until a period button is pressed; the register handler refuses any value of 0 or
    // below.
    var selectedMonths by remember { mutableStateOf(0) }
    var vkirim by remember { mutableStateOf("") }
    var vreg by remember { mutableStateOf("") }
    // Gates the register button. Only the Done action sets it to true, and every edit,
    // regeneration or result sets it back to false.
    var siapKirim by remember { mutableStateOf(false) }
    var pesan by remember { mutableStateOf("") }

    // Adds six calendar fields and multiplies the sum by 32. For example, a field sum of 2100
    // gives VKIRIM "67200". Different moments can give the same sum, so codes may repeat.
    // Resetting VREG and the flags stops an older VREG from being submitted against the new code.
    fun buatVKirim() {
        val calendar = Calendar.getInstance()
        val hasil =
            calendar.get(Calendar.DAY_OF_MONTH) +
                    (calendar.get(Calendar.MONTH) + 1) +
                    calendar.get(Calendar.YEAR) +
                    calendar.get(Calendar.HOUR_OF_DAY) +
                    calendar.get(Calendar.MINUTE) +
                    calendar.get(Calendar.SECOND)

        vkirim = (hasil * 32).toString()
        vreg = ""
        siapKirim = false
        pesan = ""
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("BERLANGGANAN")

        Spacer(modifier = Modifier.height(25.dp))

        Text("Pilih masa berlangganan:")

        Spacer(modifier = Modifier.height(15.dp))

        Button(
            onClick = {
                selectedMonths = 1
                buatVKirim()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (selectedMonths == 1) "✓ 1 Bulan" else "1 Bulan")
        }

        Spacer(modifier = Modifier.height(10.dp))

        Button(
            onClick = {
                selectedMonths = 3
                buatVKirim()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (selectedMonths == 3) "✓ 3 Bulan" else "3 Bulan")
        }

        Spacer(modifier = Modifier.height(10.dp))

        Button(
            onClick = {
                selectedMonths = 6
                buatVKirim()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (selectedMonths == 6) "✓ 6 Bulan" else "6 Bulan")
        }

        Spacer(modifier = Modifier.height(10.dp))

        Button(
            onClick = {
                selectedMonths = 12
                buatVKirim()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (selectedMonths == 12) "✓ 1 Tahun" else "1 Tahun")
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Read-only with a no-op change handler, so vkirim changes only through buatVKirim.
        OutlinedTextField(
            value = vkirim,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("VKIRIM") },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(10.dp))

        OutlinedTextField(
            value = vreg,
            onValueChange = {
                vreg = it
                siapKirim = false
                pesan = ""
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("VREG") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (vreg.isNotBlank() && vkirim.isNotBlank() && selectedMonths > 0) {
                        siapKirim = true
                        keyboardController?.hide()
                    }
                }
            ),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(15.dp))

        Button(
            onClick = {
                if (selectedMonths <= 0) {
                    pesan = "Pilih masa berlangganan terlebih dahulu."
                    siapKirim = false
                    return@Button
                }

                if (vkirim.isBlank()) {
                    pesan = "VKIRIM belum tersedia."
                    siapKirim = false
                    return@Button
                }

                if (vreg.isBlank()) {
                    pesan = "VREG belum diisi."
                    siapKirim = false
                    return@Button
                }

                try {
                    // vkirim is assigned only from an Int's toString, so this parse sees digits
                    // only.
                    val inputKirim = vkirim.toLong()
                    val kunciRahasia = 7897777L
                    // The expected VREG is VKIRIM times 383 plus kunciRahasia. For example, VKIRIM
                    // 3200 gives 1225600 + 7897777 = 9123377.
                    val targetCocok =
                        (inputKirim * 383L) + kunciRahasia

                    // Surrounding spaces in the typed VREG are ignored, but the digits must match
                    // the decimal form of targetCocok exactly.
                    if (vreg.trim() == targetCocok.toString()) {
                        val berhasil =
                            databaseHelper.simpanBerlangganan(selectedMonths)

                        if (berhasil) {
                            pesan = "Berlangganan berhasil disimpan."
                            siapKirim = false
                            // VKIRIM is kept after success, so the same code stays on screen until
                            // a period is picked again.
                            vreg = ""
                        } else {
                            pesan = "Berlangganan gagal disimpan."
                            // VREG is kept so the user can retry. The button is still disabled
                            // until Done is pressed again.
                            siapKirim = false
                        }
                    } else {
                        pesan = "VREG tidak benar."
                        siapKirim = false
                    }
                } catch (nfe: Exception) {
                    pesan = "VREG tidak valid."
                    siapKirim = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = siapKirim
        ) {
            Text("Reg User")
        }

        Spacer(modifier = Modifier.height(15.dp))

        // The message row appears only after the register handler has set a message, and any VREG
        // edit or period change clears it.
        if (pesan.isNotBlank()) {
            Text(pesan)
        }

        Spacer(modifier = Modifier.height(25.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Leaves the screen through the caller's callback. No state here is saved or cleared
            // first.
            Button(
                onClick = onKembali
            ) {
                Text("Kembali")
            }
        }
    }
}
