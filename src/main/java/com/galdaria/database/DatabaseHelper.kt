/*
 * Wraps a prebuilt SQLite database that ships in the app assets, and holds the queries the app
 * runs against it. The tables are: a single app_config row with id 1 holding registration fields
 * and an end timestamp; an operator table with SHA-256 password hashes and a level; and kebun and
 * transaksi tables that feed a report with running balances per kebun. initializeDatabase must run
 * before readableDatabase or writableDatabase is first touched, because onCreate and onUpgrade
 * create nothing. Every query method opens its own cursor and closes it before returning.
 */
package com.galdaria.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatabaseHelper(
    private val context: Context
) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, which does nothing, so a
         * changed schema in the asset would not reach a device that already holds a copied file.
         */
        private const val DATABASE_VERSION = 1

        private const val DATABASE_NAME = "galdaria.db"

        /**
         * Copies the bundled asset to the app's database path only when no file is there yet, so
         * an existing database with its registration, operators and transactions is never
         * overwritten.
         */
        fun initializeDatabase(context: Context) {
            val databaseFile =
                context.getDatabasePath(DATABASE_NAME)

            if (!databaseFile.exists()) {
                // The databases directory is not guaranteed to exist before any database has been
                // opened, and FileOutputStream throws if its parent directory is missing.
                databaseFile.parentFile?.mkdirs()

                // Both streams are closed by use, even when the copy throws part way through.
                context.assets.open(DATABASE_NAME).use { input ->
                    FileOutputStream(databaseFile).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
    }

    /**
     * Left empty because the schema comes from the copied asset. If SQLiteOpenHelper has to create
     * a fresh file instead, that file has no tables and the queries below fail.
     */
    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {

    }

    /**
     * Returns registration_status from row id 1. When that row is missing, the result stays at the
     * default 0. isRegistered counts only the value 1 as registered.
     */
    fun getRegistrationStatus(): Int {
        val db = this.readableDatabase

        val sql =
            """
        SELECT registration_status
        FROM app_config
        WHERE id = 1
        """.trimIndent()

        val cursor = db.rawQuery(sql, null)

        var status = 0

        if (cursor.moveToFirst()) {
            status = cursor.getInt(0)
        }

        cursor.close()

        return status
    }

    /**
     * Writes vkirim and vreg into the single config row, marks it registered and sets
     * free_trial_end to exactly 7 days after now. For example, a call at 10:00 gives an end of
     * 10:00 seven days later. Calling again restarts the 7 days from the new call.
     */
    fun saveRegistration(
        vkirim: String,
        vreg: String
    ) {
        val db = this.writableDatabase

        val currentDate =
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(Date())

        val calendar = Calendar.getInstance()

        // Adding to DATE rolls the month and year over as needed, in the default time zone of
        // Calendar.getInstance.
        calendar.add(Calendar.DATE, 7)

        val endDate =
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(calendar.time)

        val values = ContentValues().apply {
            put("vkirim", vkirim)
            put("vreg", vreg)
            put("registration_status", 1)
            put("registration_date", currentDate)
            put("free_trial_end", endDate)
        }

        // Update comes first so that repeated calls keep one row. Insert is only the fallback for
        // a missing row id 1.
        val updated = db.update(
            "app_config",
            values,
            "id = ?",
            arrayOf("1")
        )

        if (updated == 0) {
            // The id is added only on the insert path, so the new row is the one with id = 1 that
            // every other config query reads.
            values.put("id", 1)

            db.insert(
                "app_config",
                null,
                values
            )
        }
    }

    fun isRegistered(): Boolean {
        return getRegistrationStatus() == 1
    }

    /**
     * Returns true when row id 1 is missing, when its end text is null or blank, when the text
     * cannot be parsed, or when now is after the parsed end. It returns false only for an end that
     * parses to a time not before now.
     */
    fun isSubscriptionExpired(): Boolean {
        val db = readableDatabase

        val sql =
            """
            SELECT free_trial_end
            FROM app_config
            WHERE id = 1
            LIMIT 1
            """.trimIndent()

        val cursor = db.rawQuery(sql, null)

        var endText: String? = null

        if (cursor.moveToFirst()) {
            endText = cursor.getString(0)
        }

        cursor.close()

        if (endText.isNullOrBlank()) {
            return true
        }

        return try {
            val format =
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                )

            // Kotlin sees the parse result as nullable, so a null is treated as expired, the same
            // as a parse error caught below.
            val endDate = format.parse(endText) ?: return true

            Date().after(endDate)

        } catch (e: Exception) {
            true
        }
    }

    /**
     * Returns the raw free_trial_end text of row id 1, or null when that row is missing. The text
     * is not parsed or checked here.
     */
    fun getTanggalBerakhir(): String? {
        val db = readableDatabase

        val sql =
            """
            SELECT free_trial_end
            FROM app_config
            WHERE id = 1
            LIMIT 1
            """.trimIndent()

        val cursor = db.rawQuery(sql, null)

        var result: String? = null

        if (cursor.moveToFirst()) {
            result = cursor.getString(0)
        }

        cursor.close()

        return result
    }

    /**
     * Extends the end date by 1, 3, 6 or 12 months. Any other count returns false and writes
     * nothing. A stored end that parses and lies in the future is extended, otherwise counting
     * starts from now. Example: an end 10 days ahead plus 3 months gives that end plus 3 months,
     * while an expired end plus 3 months gives now plus 3 months.
     */
    fun simpanBerlangganan(
        jumlahBulan: Int
    ): Boolean {
        if (
            jumlahBulan != 1 &&
            jumlahBulan != 3 &&
            jumlahBulan != 6 &&
            jumlahBulan != 12
        ) {
            return false
        }

        val db = writableDatabase

        // The calendar starts at the current time, which is the base used whenever the stored end
        // is missing, unparseable or already past.
        val calendar = Calendar.getInstance()

        val tanggalSekarang = getTanggalBerakhir()

        if (!tanggalSekarang.isNullOrBlank()) {
            // Parse errors are swallowed on purpose, so a bad stored value falls back to counting
            // from now instead of failing the purchase.
            try {
                val format =
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()
                    )

                val tanggalAkhir = format.parse(tanggalSekarang)

                if (
                    tanggalAkhir != null &&
                    tanggalAkhir.after(Date())
                ) {
                    calendar.time = tanggalAkhir
                }

            } catch (e: Exception) {
            }
        }

        // Calendar clamps the day when the target month is shorter. For example, day 31 plus one
        // month into a 30-day month lands on day 30.
        calendar.add(Calendar.MONTH, jumlahBulan)

        val tanggalBerakhir =
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(calendar.time)

        val values = ContentValues().apply {
            put("free_trial_end", tanggalBerakhir)
            put("registration_status", 1)
        }

        // Unlike saveRegistration, this only updates and never inserts. Without row id 1 it stores
        // nothing and returns false.
        val updated = db.update(
            "app_config",
            values,
            "id = ?",
            arrayOf("1")
        )

        return updated > 0
    }

    /**
     * Matches the trimmed operator code together with the SHA-256 hash of the password exactly as
     * typed. The password is not trimmed, so a trailing space changes the hash and the login
     * fails.
     */
    fun loginOperator(
        kodeOperator: String,
        password: String
    ): Boolean {
        val db = readableDatabase

        val passwordHash =
            hashPassword(password)

        val sql =
            """
            SELECT id
            FROM operator
            WHERE kode_operator = ?
            AND password_hash = ?
            LIMIT 1
            """.trimIndent()

        val cursor = db.rawQuery(
            sql,
            arrayOf(
                kodeOperator.trim(),
                passwordHash
            )
        )

        val success = cursor.moveToFirst()

        cursor.close()

        return success
    }

    /**
     * Uses the same match as loginOperator but returns the level. A null return separates "no such
     * code or password" from any stored level, including 0.
     */
    fun getOperatorLevel(
        kodeOperator: String,
        password: String
    ): Int? {
        val db = readableDatabase

        val passwordHash =
            hashPassword(password)

        val sql =
            """
            SELECT level
            FROM operator
            WHERE kode_operator = ?
            AND password_hash = ?
            LIMIT 1
            """.trimIndent()

        val cursor = db.rawQuery(
            sql,
            arrayOf(
                kodeOperator.trim(),
                passwordHash
            )
        )

        var level: Int? = null

        if (cursor.moveToFirst()) {
            level = cursor.getInt(0)
        }

        cursor.close()

        return level
    }

    /**
     * Inserts an operator at level 9 with code and name as given. Unlike simpanOperator, it does
     * not trim, check for duplicates or report whether the insert worked.
     */
    fun createInitialAdmin(
        kodeOperator: String,
        namaOperator: String,
        password: String
    ) {
        val db = writableDatabase

        val passwordHash =
            hashPassword(password)

        val values = ContentValues().apply {
            put("kode_operator", kodeOperator)
            put("nama_operator", namaOperator)
            put("password_hash", passwordHash)
            put("level", 9)
        }

        db.insert(
            "operator",
            null,
            values
        )
    }

    /**
     * True when the operator table has no rows. The default of true is kept only if the count
     * query returns no row at all.
     */
    fun isOperatorEmpty(): Boolean {
        val db = readableDatabase

        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM operator",
            null
        )

        var empty = true

        if (cursor.moveToFirst()) {
            empty = cursor.getInt(0) == 0
        }

        cursor.close()

        return empty
    }

    /**
     * Looks up the trimmed code, the same form simpanOperator stores, so " A1" and "A1" count as
     * the same code.
     */
    fun kodeOperatorSudahAda(
        kodeOperator: String
    ): Boolean {
        val db = readableDatabase

        val sql =
            """
            SELECT id
            FROM operator
            WHERE kode_operator = ?
            LIMIT 1
            """.trimIndent()

        val cursor = db.rawQuery(
            sql,
            arrayOf(kodeOperator.trim())
        )

        val operatorAda = cursor.moveToFirst()

        cursor.close()

        return operatorAda
    }

    /**
     * Checks each input before writing. A blank code, name or password, a level other than 1 or 9,
     * or a code that already exists after trimming each return false with nothing inserted.
     */
    fun simpanOperator(
        kodeOperator: String,
        namaOperator: String,
        password: String,
        level: Int
    ): Boolean {
        if (kodeOperator.isBlank()) {
            return false
        }

        if (namaOperator.isBlank()) {
            return false
        }

        if (password.isBlank()) {
            return false
        }

        if (level != 1 && level != 9) {
            return false
        }

        if (
            kodeOperatorSudahAda(kodeOperator)
        ) {
            return false
        }

        val db = writableDatabase

        // Only the password hash is stored. Code and name are trimmed, but the password is hashed
        // exactly as given, matching how loginOperator hashes it.
        val passwordHash =
            hashPassword(password)

        val values = ContentValues().apply {
            put(
                "kode_operator",
                kodeOperator.trim()
            )

            put(
                "nama_operator",
                namaOperator.trim()
            )

            put(
                "password_hash",
                passwordHash
            )

            put(
                "level",
                level
            )
        }

        val result = db.insert(
            "operator",
            null,
            values
        )

        // SQLiteDatabase.insert returns -1 when the row could not be inserted, otherwise the new
        // row id.
        return result != -1L
    }

    /**
     * Returns the operator with the highest id, or null when the table is empty. The column order
     * in the SELECT matches the cursor indexes 0 to 4 used below.
     */
    fun getOperatorTerakhir(): OperatorData? {

        val db = readableDatabase

        val query =
            """
        SELECT
        
            id,
            kode_operator,
            nama_operator,
            password_hash,
            level
            
        FROM operator
        
        ORDER BY id DESC
        
        LIMIT 1
        
        """.trimIndent()

        val cursor =
            db.rawQuery(
                query,
                null
            )

        var operator: OperatorData? = null

        if (cursor.moveToFirst()) {

            operator =
                OperatorData(

                    id =
                        cursor.getInt(0),

                    kodeOperator =
                        cursor.getString(1),

                    namaOperator =
                        cursor.getString(2),

                    passwordHash =
                        cursor.getString(3),

                    level =
                        cursor.getInt(4)
                )
        }

        cursor.close()

        return operator
    }

    /**
     * Returns the previous operator, meaning the largest id below idAktif. With ids 2, 5 and 9 and
     * idAktif 5 it returns id 2, and with idAktif 2 it returns null. Gaps left by deletions are
     * skipped.
     */
    fun getOperatorAtas(

        idAktif: Int

    ): OperatorData? {

        val db = readableDatabase

        val query =
            """
            SELECT

                id,
                kode_operator,
                nama_operator,
                password_hash,
                level

            FROM operator

            WHERE id < ?

            ORDER BY id DESC

            LIMIT 1
            """.trimIndent()

        val cursor =
            db.rawQuery(

                query,

                arrayOf(
                    idAktif.toString()
                )
            )

        var operator: OperatorData? = null

        if (cursor.moveToFirst()) {

            operator =
                OperatorData(

                    id =
                        cursor.getInt(0),

                    kodeOperator =
                        cursor.getString(1),

                    namaOperator =
                        cursor.getString(2),

                    passwordHash =
                        cursor.getString(3),

                    level =
                        cursor.getInt(4)
                )
        }

        cursor.close()

        return operator
    }

    /**
     * Returns the next operator, meaning the smallest id above idAktif. With ids 2, 5 and 9 and
     * idAktif 5 it returns id 9, and with idAktif 9 it returns null.
     */
    fun getOperatorBawah(

        idAktif: Int

    ): OperatorData? {

        val db = readableDatabase

        val query =
            """
            SELECT

                id,
                kode_operator,
                nama_operator,
                password_hash,
                level

            FROM operator

            WHERE id > ?

            ORDER BY id ASC

            LIMIT 1
            """.trimIndent()

        val cursor =
            db.rawQuery(

                query,

                arrayOf(
                    idAktif.toString()
                )
            )

        var operator: OperatorData? = null

        if (cursor.moveToFirst()) {

            operator =
                OperatorData(
                    id =
                        cursor.getInt(0),

                    kodeOperator =
                        cursor.getString(1),

                    namaOperator =
                        cursor.getString(2),

                    passwordHash =
                        cursor.getString(3),

                    level =
                        cursor.getInt(4)
                )
        }

        cursor.close()

        return operator
    }

    /**
     * Returns true only when a row with that id existed and was removed.
     */
    fun hapusOperator(
        id: Int
    ): Boolean {

        val db = writableDatabase

        val hasil = db.delete(
            "operator",
            "id = ?",
            arrayOf(id.toString())
        )

        return hasil > 0
    }

    /**
     * Removes every transaksi row. It returns false when the table was already empty, even though
     * nothing failed.
     */
    fun hapusSemuaTransaksi(): Boolean {

        val db = writableDatabase

        val hasil = db.delete(
            "transaksi",
            null,
            null
        )

        return hasil > 0
    }

    /**
     * Lists every kebun sorted by name without regard to case, the same ordering
     * getLaporanTransaksi uses for its range of names. An empty table gives an empty list.
     */
    fun getDaftarKebunLaporan():
            List<KebunLaporanData> {

        val daftarKebun =
            mutableListOf<
                    KebunLaporanData
                    >()

        val db = readableDatabase

        val query =
            """
            SELECT
                id,
                kode_kebun,
                nama_kebun
            FROM kebun
            ORDER BY
                nama_kebun COLLATE NOCASE ASC
            """.trimIndent()

        val cursor =
            db.rawQuery(
                query,
                null
            )

        while (cursor.moveToNext()) {

            daftarKebun.add(

                KebunLaporanData(

                    id =
                        cursor.getInt(0),

                    kodeKebun =
                        cursor.getString(1),

                    namaKebun =
                        cursor.getString(2)
                )
            )
        }

        cursor.close()

        return daftarKebun
    }

    /**
     * MIN over an empty table still returns one row holding NULL, which the isNull check turns
     * into a null result.
     */
    fun getTanggalTransaksiPertama():
            String? {

        val db = readableDatabase

        val query =
            """
            SELECT MIN(tanggal)
            FROM transaksi
            """.trimIndent()

        val cursor =
            db.rawQuery(
                query,
                null
            )

        var tanggal: String? = null

        if (
            cursor.moveToFirst() &&
            !cursor.isNull(0)
        ) {
            tanggal =
                cursor.getString(0)
        }

        cursor.close()

        return tanggal
    }

    /**
     * Builds the report for an inclusive date range and an inclusive range of kebun names chosen
     * by two ids. Each row carries the balance so far within its kebun, in report order.
     */
    fun getLaporanTransaksi(

        tanggalMulai: String,
        tanggalAkhir: String,
        kebunMulaiId: Int,
        kebunAkhirId: Int

    ): List<LaporanTransaksiData> {

        val daftarLaporan =
            mutableListOf<
                    LaporanTransaksiData
                    >()

        val db = readableDatabase

        val cursorMulai =
            db.rawQuery(

                """
                SELECT nama_kebun
                FROM kebun
                WHERE id = ?
                LIMIT 1
                """.trimIndent(),

                arrayOf(
                    kebunMulaiId.toString()
                )
            )

        var namaKebunMulai = ""

        if (cursorMulai.moveToFirst()) {

            namaKebunMulai =
                cursorMulai.getString(0)
        }

        cursorMulai.close()

        val cursorAkhir =
            db.rawQuery(

                """
                SELECT nama_kebun
                FROM kebun
                WHERE id = ?
                LIMIT 1
                """.trimIndent(),

                arrayOf(
                    kebunAkhirId.toString()
                )
            )

        var namaKebunAkhir = ""

        if (cursorAkhir.moveToFirst()) {

            namaKebunAkhir =
                cursorAkhir.getString(0)
        }

        cursorAkhir.close()

        // An id with no kebun row (or a blank name) leaves no valid range, so an empty list is
        // returned.
        if (
            namaKebunMulai.isBlank() ||
            namaKebunAkhir.isBlank()
        ) {

            return daftarLaporan
        }

        // Orders the two names so the range is valid whichever id is picked first. For example,
        // start "Sawit" and end "Kelapa" become Kelapa to Sawit.
        if (
            namaKebunMulai.compareTo(
                namaKebunAkhir,
                ignoreCase = true
            ) > 0
        ) {

            val namaSementara =

                namaKebunMulai

            namaKebunMulai =
                namaKebunAkhir

            namaKebunAkhir =
                namaSementara
        }

        // A transaction with no matching kebun gets a NULL name from the LEFT JOIN, fails the name
        // bounds and is left out. The dates are compared as text, so the arguments must use the
        // same format as the stored tanggal. Sorting by name first keeps each kebun's rows
        // together, which the balance reset in the loop relies on.
        val query =
            """
            SELECT
                t.id,
                t.nomor,
                t.tanggal,
                t.jam,
                t.kebun_id,
                k.nama_kebun,
                t.status,
                t.keterangan,
                t.jumlah,
                t.penerima
            FROM transaksi t
            LEFT JOIN kebun k
                ON k.id = t.kebun_id
            WHERE t.tanggal >= ?
              AND t.tanggal <= ?
              AND k.nama_kebun COLLATE NOCASE >= ?
              AND k.nama_kebun COLLATE NOCASE <= ?
            ORDER BY
                k.nama_kebun COLLATE NOCASE ASC,
                t.tanggal ASC,
                t.jam ASC,
                t.id ASC
            """.trimIndent()

        val cursor =
            db.rawQuery(

                query,

                arrayOf(
                    tanggalMulai,
                    tanggalAkhir,
                    namaKebunMulai,
                    namaKebunAkhir
                )
            )

        var namaKebunAktif = ""

        // The running balance is kept per kebun and resets whenever the loop reaches rows for
        // another name.
        var saldoBerjalan = 0.0

        while (cursor.moveToNext()) {

            val namaKebunSaatIni =

                cursor.getString(5)
                    ?: ""

            // The reset is keyed on the name text rather than kebun_id, so two kebun sharing an
            // identical name continue one balance.
            if (
                namaKebunAktif !=
                namaKebunSaatIni
            ) {

                namaKebunAktif =
                    namaKebunSaatIni

                saldoBerjalan = 0.0
            }

            val status =

                cursor.getInt(6)

            val jumlah =

                cursor.getDouble(8)

            // Status 1 adds and status 2 subtracts. Any other status leaves the balance unchanged,
            // but the row is still listed. Example: rows (1, 100), (2, 30), (1, 50) give balances
            // 100, 70 and 120.
            when (status) {

                1 -> {

                    saldoBerjalan +=
                            jumlah
                }

                2 -> {

                    saldoBerjalan -=
                            jumlah
                }
            }

            daftarLaporan.add(

                LaporanTransaksiData(

                    id =
                        cursor.getInt(0),

                    nomor =
                        cursor.getInt(1),

                    tanggal =
                        cursor.getString(2),

                    jam =
                        cursor.getString(3),

                    kebunId =
                        cursor.getInt(4),

                    namaKebun =
                        namaKebunSaatIni,

                    status =
                        status,

                    keterangan =
                        cursor.getString(7)
                            ?: "",

                    jumlah =
                        jumlah,

                    penerima =
                        cursor.getString(9)
                            ?: "",

                    saldoBerjalan =
                        saldoBerjalan
                )
            )
        }

        cursor.close()

        return daftarLaporan
    }

    /**
     * Net total over every transaksi row, with no date or kebun filter: status 1 adds, status 2
     * subtracts and any other status counts as zero. COALESCE turns the NULL sum of an empty table
     * into 0.
     */
    fun getTotalSaldoKeseluruhan():
            Double {

        val db = readableDatabase

        val query =
            """
            SELECT
                COALESCE(
                    SUM(
                        CASE
                            WHEN status = 1
                                THEN jumlah

                            WHEN status = 2
                                THEN -jumlah

                            ELSE 0
                        END
                    ),
                    0
                )
            FROM transaksi
            """.trimIndent()

        val cursor =
            db.rawQuery(
                query,
                null
            )

        var totalSaldo = 0.0

        // use closes the cursor even if reading it throws.
        cursor.use {
            if (it.moveToFirst()) {

                totalSaldo =
                    it.getDouble(0)
            }
        }

        return totalSaldo
    }

    /**
     * Produces the SHA-256 digest of the password's UTF-8 bytes as 64 lowercase hex characters.
     * Stored password_hash values must be made the same way for logins to match.
     */
    private fun hashPassword(
        password: String
    ): String {

        val md =
            MessageDigest.getInstance(
                "SHA-256"
            )

        val bytes =
            md.digest(
                password.toByteArray()
            )

        // A Byte formatted with %x is shown unsigned, and %02 pads it to two digits. For example,
        // -1 becomes "ff" and 10 becomes "0a".
        return bytes.joinToString("") {
            "%02x".format(it)
        }
    }
}
