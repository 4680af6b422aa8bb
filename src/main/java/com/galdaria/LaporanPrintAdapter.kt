/*
 * Renders a list of transactions as a multi-page PDF for Android printing, with one section per
 * kebun name. Transactions are grouped by namaKebun, and the groups are taken in sorted name
 * order. Each group fills as many 17-row pages as it needs, so a page never mixes two kebun.
 * onLayout reports the page count from hitungJumlahHalaman, and onWrite draws every page through
 * gambarHalaman, which asks ambilDataHalaman which group and row slice belong to that page index.
 * The two counting helpers must split groups the same way, or a page number would map to the wrong
 * rows.
 */
package com.galdaria

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import com.galdaria.database.LaporanTransaksiData
import java.io.FileOutputStream

internal class LaporanPrintAdapter(
    private val context: Context,
    private val data: List<LaporanTransaksiData>,
    private val totalSaldoKeseluruhan: Double
) : PrintDocumentAdapter() {

    /**
     * Set on each layout pass and handed to the print framework; onWrite recomputes the count
     * instead of reading this field.
     */
    private var pageCount = 1

    companion object {
        /**
         * A4 landscape in PDF points (1/72 inch); every drawing offset in gambarHalaman assumes
         * this size.
         */
        const val PAGE_WIDTH = 842
        const val PAGE_HEIGHT = 595
        const val MARGIN = 25f
        const val ROW_HEIGHT = 20f
        /**
         * Row splitting uses this value minus 7, giving 17 rows per page rather than 24.
         */
        const val MAX_ROWS_PER_PAGE = 24
    }

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // A cancelled request ends here without reporting a page count.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }

        // Hitung jumlah halaman berdasarkan data per kebun
        pageCount = hitungJumlahHalaman()

        val info = PrintDocumentInfo.Builder("Laporan_Kebun.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount)
            .build()
        // Passing true marks the layout as changed on every pass, so the framework requests a
        // fresh write.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        var document: PdfDocument? = null
        try {
            document = PdfDocument()
            // The requested pages array is not consulted: every page is drawn, and ALL_PAGES is
            // reported at the end.
            val totalPages = hitungJumlahHalaman()

            for (i in 0 until totalPages) {
                // Checked before each page; returning here still runs the finally block, which
                // closes the document and the descriptor.
                if (cancellationSignal?.isCanceled == true) {
                    callback.onWriteCancelled()
                    return
                }

                // PdfDocument page numbers are 1-based, hence i + 1.
                val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create()
                val page = document.startPage(pageInfo)
                val canvas = page.canvas

                gambarHalaman(canvas, i, totalPages)

                document.finishPage(page)
            }

            FileOutputStream(destination.fileDescriptor).use { out ->
                document.writeTo(out)
            }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Falls back to a fixed message when the exception carries none.
            callback.onWriteFailed(e.message ?: "Gagal membuat dokumen cetak")
        } finally {
            // Each close is wrapped separately, so a failure closing the document still lets the
            // descriptor close; errors here are dropped because the callback has already been told
            // the outcome.
            try {
                document?.close()
            } catch (e: Exception) {
            }
            try {
                destination.close()
            } catch (e: Exception) {
            }
        }
    }

    private fun hitungJumlahHalaman(): Int {
        val grouped = data.groupBy { it.namaKebun }
        // With no data the document still has one page, which ambilDataHalaman fills with the
        // fallback title and no rows.
        if (grouped.isEmpty()) return 1
        var halaman = 0
        for ((_, list) in grouped.toSortedMap()) {
            val rows = list.size
            // Each kebun gets ceil(rows / 17) pages, 17 rows a page: 17 rows give 1 page, while 18
            // rows give ceil(18 / 17) = 2 pages.
            val pagesNeeded = (rows / ((MAX_ROWS_PER_PAGE - 7).toDouble())).let { Math.ceil(it) }.toInt()
            halaman += if (pagesNeeded < 1) 1 else pagesNeeded
        }
        return halaman.coerceAtLeast(1)
    }

    private fun gambarHalaman(canvas: Canvas, pageNumber: Int, totalPages: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f
            isFakeBoldText = false
        }

        val (kebunNama, dataHalaman) = ambilDataHalaman(pageNumber)

        // Header Laporan
        paint.textSize = 18f
        paint.isFakeBoldText = true
        canvas.drawText("LAPORAN KEBUN", MARGIN, MARGIN, paint)
        paint.textSize = 13f
        canvas.drawText(kebunNama, MARGIN, MARGIN + 25f, paint)

        // Header Tabel
        paint.textSize = 9f
        paint.isFakeBoldText = false
        val xNo = MARGIN
        val xTanggal = MARGIN + 45f
        val xJam = MARGIN + 125f
        val xStatus = MARGIN + 180f
        val xKeterangan = MARGIN + 245f
        val xPenerima = MARGIN + 435f
        val xJumlah = MARGIN + 685f

        // The header baseline sits at y = 70, the rule 15 below it at 85, and the first row
        // baseline at 70 + 31 = 101.
        var y = MARGIN + 45f
        canvas.drawText("Nomor", xNo, y, paint)
        canvas.drawText("Tanggal", xTanggal, y, paint)
        canvas.drawText("Jam", xJam, y, paint)
        canvas.drawText("Status", xStatus, y, paint)
        canvas.drawText("Keterangan", xKeterangan, y, paint)
        canvas.drawText("Penerima", xPenerima, y, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Jumlah", xJumlah, y, paint)
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = false

        canvas.drawLine(MARGIN, y + 15f, PAGE_WIDTH - MARGIN, y + 15f, paint)

        // Data Rows
        y += 31f
        var rowNum = 1
        for (row in dataHalaman) {
            // Stops rows before the footer area, keeping baselines at or below y = 550. With 17
            // rows the last baseline is 101 + 16 × 20 = 421, so the normal slice never reaches
            // this cap.
            if (y > PAGE_HEIGHT - 45f) break

            canvas.drawText(rowNum.toString(), xNo, y, paint)
            canvas.drawText(formatTanggalTampil(row.tanggal), xTanggal, y, paint)
            canvas.drawText(row.jam, xJam, y, paint)
            canvas.drawText(if (row.status == 1) "MASUK" else "KELUAR", xStatus, y, paint)
            canvas.drawText(potongText(row.keterangan, 28), xKeterangan, y, paint)
            canvas.drawText(potongText(row.penerima, 22), xPenerima, y, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(formatAngka(row.jumlah), xJumlah, y, paint)
            paint.textAlign = Paint.Align.LEFT

            y += ROW_HEIGHT
            rowNum++
        }

        // Saldo kebun dari baris pada halaman ini
        val yTotal = y + 5f
        // The sums cover only this page's slice: a kebun with 20 rows shows the saldo of 17 rows
        // on its first page and of the last 3 on its second. Status 1 rows add and status 2 rows
        // subtract.
        val totalMasuk = dataHalaman.filter { it.status == 1 }.sumOf { it.jumlah }
        val totalKeluar = dataHalaman.filter { it.status == 2 }.sumOf { it.jumlah }
        val saldo = totalMasuk - totalKeluar

        paint.isFakeBoldText = true
        canvas.drawText("Saldo $kebunNama :", xNo, yTotal, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(formatAngka(saldo), 350f, yTotal, paint)
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = false

        // Summary total keseluruhan di halaman terakhir
        if (pageNumber == totalPages - 1) {
            paint.textSize = 11f
            paint.isFakeBoldText = true
            canvas.drawText("TOTAL SALDO KESELURUHAN :", MARGIN, PAGE_HEIGHT - 50f, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(formatAngka(totalSaldoKeseluruhan), PAGE_WIDTH - MARGIN, PAGE_HEIGHT - 50f, paint)
            paint.textAlign = Paint.Align.LEFT
            paint.isFakeBoldText = false
        }

        // Nomor halaman
        paint.textSize = 8f
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Halaman ${pageNumber + 1}", PAGE_WIDTH - MARGIN, PAGE_HEIGHT - 20f, paint)
        paint.textAlign = Paint.Align.LEFT
    }

    /**
     * Walks the sorted groups, advancing halamanIdx by each group's page count until pageNumber
     * falls inside a group's range. For example, take A with 20 rows (pages 0–1) and B with 5 rows
     * (page 2). Page 1 gives halamanKe 1, fromIdx 17 and toIdx min(34, 20) = 20, which selects A's
     * rows 17–19.
     */
    private fun ambilDataHalaman(pageNumber: Int): Pair<String, List<LaporanTransaksiData>> {
        val grouped = data.groupBy { it.namaKebun }
        var halamanIdx = 0
        for ((kebunNama, list) in grouped.toSortedMap()) {
            val rows = list.size
            val pagesNeeded = (rows / ((MAX_ROWS_PER_PAGE - 7).toDouble())).let { Math.ceil(it) }.toInt()
            if (pageNumber >= halamanIdx && pageNumber < halamanIdx + pagesNeeded) {
                val halamanKe = pageNumber - halamanIdx
                val fromIdx = halamanKe * (MAX_ROWS_PER_PAGE - 7)
                val toIdx = minOf(fromIdx + MAX_ROWS_PER_PAGE - 7, list.size)
                return Pair(kebunNama, if (fromIdx < list.size) list.subList(fromIdx, toIdx) else emptyList())
            }
            halamanIdx += pagesNeeded
        }
        // Reached only when no group covers pageNumber, as happens with empty data.
        return Pair("Laporan Kebun", emptyList())
    }

    private fun potongText(teks: String, maksimal: Int): String {
        // Longer text is cut so the result is exactly maksimal characters including the ellipsis:
        // 30 characters with maksimal 28 become 25 characters plus "...".
        return if (teks.length <= maksimal) teks else teks.take(maksimal - 3) + "..."
    }
}
