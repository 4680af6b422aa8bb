/*
 * Holds four shared composable lambdas, each showing one fixed Text label; the RowScope receiver
 * lets them fill any row-content slot, such as a button's body.
 */
package com.galdaria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint")
internal object ComposableSingletonsMainActivityKt {
  val lambdaTransaksi: @Composable RowScope.() -> Unit = { Text("Transaksi") }

  val lambdaDataInduk: @Composable RowScope.() -> Unit = { Text("Data Induk") }

  val lambdaLaporan: @Composable RowScope.() -> Unit = { Text("Laporan") }

  val lambdaSystem: @Composable RowScope.() -> Unit = { Text("System") }
}
