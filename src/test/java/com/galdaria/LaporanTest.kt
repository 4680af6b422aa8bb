/*
 * Tests the report screen and the print adapter. LaporanTest seeds two kebun and five transaksi
 * spread over three months. It checks the default start date, filters to the middle month, and
 * checks each row's running saldo and the overall total. It then confirms that CETAK reaches the
 * print service with a LaporanPrintAdapter. LaporanPrintAdapterTest runs the adapter's layout step
 * on its own and checks the page count.
 */
package com.galdaria

import android.content.Context
import android.content.pm.PackageManager
import android.print.IPrintManager
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galdaria.database.LaporanTransaksiData
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class LaporanTest : AppTest({
        it.sql(REGISTERED)
        it.createInitialAdmin("ADM", "Admin", "rahasia")
        /**
         * Status 1 rows count as MASUK and status 2 rows as KELUAR. The Alpha row in the first
         * month and the Beta row in the last month fall outside the filtered range.
         */
        it.sql(
            "INSERT INTO kebun (id, kode_kebun, nama_kebun) VALUES (1, 'K1', 'Alpha'), (2, 'K2', 'Beta')",
            "INSERT INTO transaksi (nomor, tanggal, jam, kebun_id, status, jumlah) VALUES " +
                "(1, '2026-01-05', '08:00:00', 1, 1, 1000), (2, '2026-02-01', '08:00:00', 1, 1, 500000), " +
                "(3, '2026-02-10', '09:00:00', 1, 2, 150000), (4, '2026-02-05', '10:00:00', 2, 1, 200000), " +
                "(5, '2026-03-01', '11:00:00', 2, 1, 999)"
        )
    }) {

    @Test
    fun listsTheChosenRangeWithRunningSaldoAndHandsItToPrintManager() {
        // Robolectric has no print spooler: a stand-in print service records what PrintManager sends.
        var printed: Array<Any?>? = null
        // Marks printing as a supported feature before the print binder is registered.
        shadowOf(compose.activity.packageManager).setSystemFeature(PackageManager.FEATURE_PRINTING, true)
        // Every call on this proxy returns null. Only a call named print stores its arguments.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPrintManager::class.java)) { _, method, args ->
            if (method.name == "print") printed = args
            null
        } as IPrintManager
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager::class.java, service)
        // As on a device, the activity's base context answers system services on its behalf.
        Class.forName("android.app.ContextImpl").getDeclaredMethod("setOuterContext", Context::class.java)
            .apply { isAccessible = true }.invoke(compose.activity.baseContext, compose.activity)

        compose.login("ADM", "rahasia")
        compose.onNodeWithText("Laporan").performClick()
        // The start field defaults to the earliest seeded transaksi date.
        compose.onNodeWithText("TANGGAL MULAI").assert(hasText("05-01-2026"))
        compose.onNodeWithText("TANGGAL MULAI").performTextReplacement("01-02-2026")
        compose.onNodeWithText("TANGGAL AKHIR").performTextReplacement("28-02-2026")
        compose.onNodeWithText("TAMPILKAN").performClick()

        // Three rows fall in the range. Alpha's saldo is 500.000, then 500.000 − 150.000 =
        // 350.000, and Alpha's earlier 1.000 is not carried in. Beta's saldo starts again at
        // 200.000.
        compose.onAllNodesWithText("saldo", substring = true).assertCountEquals(3)
        compose.onNodeWithText("01-02-2026  Alpha  MASUK  500.000  saldo 500.000").assertExists()
        compose.onNodeWithText("10-02-2026  Alpha  KELUAR  150.000  saldo 350.000").assertExists()
        compose.onNodeWithText("05-02-2026  Beta  MASUK  200.000  saldo 200.000").assertExists()
        // The total covers every row whatever the filters: 1.000 + 500.000 − 150.000 + 200.000 +
        // 999 = 551.999.
        compose.onNodeWithText("TOTAL SALDO: 551.999").assertExists()

        compose.onNodeWithText("CETAK").performClick()
        // A non-null value shows that the print call reached the registered service.
        val args = printed!!
        assertEquals("Laporan_Kebun", args[0])
        // The second argument is a wrapper object. Its private mDocumentAdapter field holds the
        // adapter that the screen passed to PrintManager.print.
        val adapter = args[1]!!.javaClass.getDeclaredField("mDocumentAdapter").apply { isAccessible = true }.get(args[1])
        assertTrue(adapter is LaporanPrintAdapter)
    }
}

@RunWith(RobolectricTestRunner::class)
class LaporanPrintAdapterTest {
    @Test
    fun printsEachKebunAt17RowsAPage() {
        // All 35 rows share one kebun, and each row's saldo equals its index.
        val rows = (1..35).map { LaporanTransaksiData(it, it, "2026-01-01", "08:00:00", 1, "Alpha", 1, "", 1.0, "", it.toDouble()) }
        var pages = 0
        // Layout runs with no old attributes, default new attributes, and no cancellation signal
        // or extras. The callback keeps only the page count.
        LaporanPrintAdapter(ApplicationProvider.getApplicationContext(), rows, 35.0).onLayout(
            null, PrintAttributes.Builder().build(), null,
            object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                    pages = info.pageCount
                }
            },
            null
        )
        // 35 rows at 17 per page need pages of 17, 17 and 1, which is 3 pages.
        assertEquals(3, pages)
    }
}
