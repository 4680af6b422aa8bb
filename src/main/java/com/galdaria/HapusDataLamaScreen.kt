/*
 * Shows a centered prompt asking whether to delete all transaction records, with full-width
 * confirm and cancel buttons. Neither button touches the database here; each click only calls
 * onHapus or onBatal, so any deletion and the navigation afterwards happen in the caller's
 * handlers.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper

@Composable
fun HapusDataLamaScreen(databaseHelper: DatabaseHelper, onHapus: () -> Unit, onBatal: () -> Unit) {
	Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
		Text("HAPUS DATA LAMA")
		Spacer(Modifier.height(30.dp))
		Text("Hapus semua record transaksi?")
		Spacer(Modifier.height(25.dp))
		// onHapus is passed positionally as onClick, so it fires on every tap with no further
		// confirmation on this screen.
		Button(onHapus, modifier = Modifier.fillMaxWidth()) { Text("HAPUS DATA") }
		Spacer(Modifier.height(12.dp))
		Button(onBatal, modifier = Modifier.fillMaxWidth()) { Text("BATAL") }
	}
}
