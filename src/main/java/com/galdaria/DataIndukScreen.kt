/*
 * Renders a centered menu with a title and three stacked buttons, each passing its click straight
 * to one of the callbacks given. The screen keeps no state and navigates nowhere itself, so the
 * caller decides what each button does.
 */
package com.galdaria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DataIndukScreen(onOperator: () -> Unit, onKebun: () -> Unit, onKembali: () -> Unit) {
	Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
		Text("DATA INDUK")
		Spacer(Modifier.height(30.dp))
		Button(onClick = onOperator) { Text("KELOLA OPERATOR") }
		Spacer(Modifier.height(12.dp))
		Button(onClick = onKebun) { Text("KELOLA KATALOG KEBUN") }
		// The wider gap than between the first two buttons sets the back button apart from the
		// management actions.
		Spacer(Modifier.height(25.dp))
		Button(onClick = onKembali) { Text("KEMBALI") }
	}
}
