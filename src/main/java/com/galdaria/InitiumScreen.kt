/*
 * Shows a challenge-and-response screen. On entry it builds a numeric VKIRIM code from the current
 * date and time and shows it read-only. It then checks the VREG the user types against a value
 * derived from that code. A match calls onBerhasil, and KEMBALI calls onKembali. Both text fields
 * and the status message live in three remembered state variables that the button handlers and the
 * layout share.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Calendar

@Composable
fun InitiumScreen(onBerhasil: () -> Unit, onKembali: () -> Unit) {

    // Starts empty and is filled by the effect below, so the OK handler must treat a blank value
    // as not ready yet.
    var vkirim by remember { mutableStateOf("") }
    var vreg by remember { mutableStateOf("") }
    var pesan by remember { mutableStateOf("") }

    // Keyed on Unit, so this runs once when the screen enters composition, and the challenge stays
    // fixed while the user types.
    LaunchedEffect(Unit) {

        val sekarang =
            Calendar.getInstance()

        val tanggal =
            sekarang.get(
                Calendar.DAY_OF_MONTH
            )

        val bulan =
            sekarang.get(
                Calendar.MONTH
            ) + 1

        val tahun =
            sekarang.get(
                Calendar.YEAR
            )

        val jam =
            sekarang.get(
                Calendar.HOUR_OF_DAY
            )

        val menit =
            sekarang.get(
                Calendar.MINUTE
            )

        val detik =
            sekarang.get(
                Calendar.SECOND
            )

        // All six calendar fields are added before the sum is multiplied, so different times with
        // the same sum give the same code. If the fields sum to 2100, VKIRIM is "67200".
        vkirim = (
                (
                        tanggal +
                                bulan +
                                tahun +
                                jam +
                                menit +
                                detik
                        ) * 32
                ).toString()
    }

    Column(

        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),

        horizontalAlignment =
            Alignment.CenterHorizontally,

        verticalArrangement =
            Arrangement.Center

    ) {

        Text("INITIUM")

        Spacer(
            Modifier.height(25.dp)
        )

        // onValueChange ignores input and readOnly is set, so only the launched effect can change
        // this value.
        OutlinedTextField(

            value = vkirim,

            onValueChange = {},

            modifier =
                Modifier.fillMaxWidth(),

            readOnly = true,

            label = {

                Text(
                    "VKIRIM"
                )

            },

            singleLine = true

        )

        Spacer(
            Modifier.height(15.dp)
        )

        // Each edit also clears pesan, so an old verdict never stays shown for new input.
        OutlinedTextField(

            value = vreg,

            onValueChange = {

                vreg = it

                pesan = ""

            },

            modifier =
                Modifier.fillMaxWidth(),

            label = {

                Text(
                    "VREG"
                )

            },

            keyboardOptions =
                KeyboardOptions(

                    keyboardType =
                        KeyboardType.Number

                ),

            singleLine = true

        )

        Spacer(
            Modifier.height(20.dp)
        )

        Button(

            onClick = {

                if (vkirim.isBlank()) {

                    pesan =
                        "VKIRIM belum tersedia."

                    return@Button
                }

                if (vreg.isBlank()) {

                    pesan =
                        "VREG belum diisi."

                    return@Button
                }

                try {

                    // The challenge is parsed back to Long before the arithmetic. For VKIRIM
                    // "67200" the expected answer is 67200 × 383 + 7897777 = 33635377.
                    val hasilBenar =
                        (
                                vkirim.toLong() *
                                        383L
                                ) +
                                7897777L

                    // The comparison is on text, not on a parsed number. So surrounding spaces are
                    // tolerated, but a leading zero such as "033635377" or any non-digit input
                    // counts as wrong rather than invalid.
                    val vregInput =
                        vreg.trim()

                    if (
                        vregInput ==
                        hasilBenar.toString()
                    ) {

                        pesan =
                            "VREG benar."

                        // pesan is set before the callback runs, so the message still appears if
                        // the caller keeps this screen shown.
                        onBerhasil()

                    } else {

                        pesan =
                            "VREG tidak benar."

                    }

                } catch (e: Exception) {

                    // Only the parse of VKIRIM inside the try can throw here, because VREG itself
                    // is never parsed.
                    pesan =
                        "VREG tidak valid."

                }

            },

            modifier =
                Modifier.fillMaxWidth()

        ) {

            Text(
                "OK"
            )

        }

        Spacer(
            Modifier.height(12.dp)
        )

        // The message row and its spacer take up space only while there is a message, so the back
        // button shifts down when one appears.
        if (pesan.isNotEmpty()) {

            Text(
                pesan
            )

            Spacer(
                Modifier.height(12.dp)
            )

        }

        Button(

            onClick = {

                onKembali()

            },

            modifier =
                Modifier.fillMaxWidth()

        ) {

            Text(
                "KEMBALI"
            )

        }

    }

}
