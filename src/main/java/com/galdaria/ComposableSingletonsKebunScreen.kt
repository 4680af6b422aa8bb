package com.galdaria

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures nothing, so one shared instance per label serves every caller and
 * recomposition.
 */
internal object `ComposableSingletons$KebunScreenKt` {
  val `lambda$-91342772`: @Composable() () -> Unit = @Composable() {
    Text(text = "Kode Subjek")
  }

  val `lambda$-2144116157`: @Composable() () -> Unit = @Composable() {
    Text(text = "Nama Subjek")
  }

  val `lambda$-2109292220`: @Composable() () -> Unit = @Composable() {
    Text(text = "Keterangan")
  }

  /**
   * The RowScope receiver matches slots typed RowScope.() -> Unit, such as Material3 Button
   * content, and goes unused in these bodies.
   */
  val `lambda$1007295393`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "SIMPAN")
  }

  val `lambda$776402712`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "TIDAK")
  }

  val `lambda$-412265210`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "ATAS")
  }

  val `lambda$-1857500867`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "BAWAH")
  }

  val `lambda$-1312933763`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "INPUT")
  }

  val `lambda$1385003764`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "EDIT")
  }

  val `lambda$-1278109826`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "HAPUS")
  }

  val `lambda$1419827701`: @Composable() RowScope.() -> Unit = @Composable() {
    Text(text = "KEMBALI")
  }
}
