/*
 * Renders a centered, padded column of full-width buttons for a system menu. Each button only
 * passes its click to a callback the caller supplies, so all actions and navigation happen outside
 * this screen. Three buttons can be disabled: Berlangganan and Registrasi Perangkat follow
 * caller-supplied flags, and Hapus Data Lama depends on the login level.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own. Enabled states change only when the caller recomposes it with new
 * flags or a new levelLogin.
 */
@Composable
fun SystemScreen(
    registrationEnabled: Boolean,
    berlanggananEnabled: Boolean,
    levelLogin: Int?,
    onLogin: () -> Unit,
    onBerlangganan: () -> Unit,
    onRegistrasi: () -> Unit,
    onInitium: () -> Unit,
    onHapusDataLama: () -> Unit,
    onKembali: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "SYSTEM")
        Spacer(modifier = Modifier.height(30.dp))

        Button(
            onClick = onLogin,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Login")
        }
        Spacer(modifier = Modifier.height(12.dp))

        Button(
            onClick = onBerlangganan,
            modifier = Modifier.fillMaxWidth(),
            enabled = berlanggananEnabled
        ) {
            Text("Berlangganan")
        }
        Spacer(modifier = Modifier.height(12.dp))

        Button(
            onClick = onRegistrasi,
            modifier = Modifier.fillMaxWidth(),
            enabled = registrationEnabled
        ) {
            Text("Registrasi Perangkat")
        }
        Spacer(modifier = Modifier.height(12.dp))

        Button(
            onClick = onInitium,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Initium")
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Enabled only when levelLogin is exactly 9. A null level, or a level such as 8 or 10,
        // leaves the button disabled and its callback unreachable.
        Button(
            onClick = onHapusDataLama,
            modifier = Modifier.fillMaxWidth(),
            enabled = (levelLogin == 9)
        ) {
            Text("Hapus Data Lama")
        }
        Spacer(modifier = Modifier.height(12.dp))

        // Login, Initium and Kembali have no enabled argument, so they are always clickable
        // whatever the flags or level are.
        Button(
            onClick = onKembali,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Kembali")
        }
    }
}
