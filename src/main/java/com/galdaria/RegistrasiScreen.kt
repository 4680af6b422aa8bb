/*
 * Shows a request code derived from the moment the screen first appears, and accepts a typed reply
 * only if it equals a value computed from that code. On a match, the code and the trimmed reply
 * are stored through saveRegistration, and then onRegistrasiBerhasil runs. Otherwise an error
 * message stays on screen until the input is edited.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper
import java.util.Calendar
import java.util.Date

@androidx.compose.runtime.Composable
fun RegistrasiScreen(
    databaseHelper: DatabaseHelper,
    onRegistrasiBerhasil: () -> Unit
) {
    // now and calendar are remembered, so vkirim keeps the same value on every recomposition while
    // this screen stays composed.
    val now = remember { Date() }
    val calendar = remember {
        Calendar.getInstance().apply {
            time = now
        }
    }

    // Request code built from the date and time the screen was first shown
    val vkirim =
        (calendar.get(Calendar.DAY_OF_MONTH) +
                (calendar.get(Calendar.MONTH) + 1) +
                calendar.get(Calendar.YEAR) +
                calendar.get(Calendar.HOUR_OF_DAY) +
                calendar.get(Calendar.MINUTE) +
                calendar.get(Calendar.SECOND)) * 32

    // pesan is cleared on each edit, so an old error disappears as soon as the user starts typing.
    val vregInput = remember { mutableStateOf("") }
    val pesan = remember { mutableStateOf("") }

    Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text("REGISTRASI BUKU NAWA")

        Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))

        Text("VKIRIM")

        Text(vkirim.toString())

        Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))

        OutlinedTextField(
            value = vregInput.value,
            onValueChange = {
                vregInput.value = it
                pesan.value = ""
            },
            label = { Text("VREG") }
        )

        Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))

        // The expected reply is vkirim * 383 + 7897777, computed as a Long. For example, if the
        // date and time fields sum to 2100, vkirim is 67200 and the reply must be 33635377.
        // Surrounding spaces in the input are trimmed before the comparison.
        Button(
            onClick = {

                val rumus =
                    (vkirim * 383L) + 7897777L

                if (vregInput.value.trim() == rumus.toString()) {

                    databaseHelper.saveRegistration(
                        vkirim = vkirim.toString(),
                        vreg = vregInput.value.trim()
                    )

                    pesan.value = "Registrasi berhasil"

                    // The callback runs only after saveRegistration has been called.
                    onRegistrasiBerhasil()

                } else {
                    pesan.value = "VREG tidak benar"
                }

            }
        ) {
            Text("REGISTRASI")
        }

        Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))

        if (pesan.value.isNotEmpty()) {
            Text(pesan.value)
        }
    }
}
