/*
 * MainActivity prepares the database before showing any UI, then hands control to AppScreen, which
 * runs the whole app from a few remembered state values: registration status, whether operators
 * exist, login state, user level and a string naming the current screen. A LaunchedEffect reads
 * the first values from DatabaseHelper once, and a loading screen shows until they arrive. Child
 * screens get callbacks that only change these values, and the recomposition that follows picks
 * the next screen. Status 0 leads to registration; status 1 leads to admin setup, then login, then
 * the screen named by the screen string.
 */
package com.galdaria

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdaria.database.DatabaseHelper
import com.galdaria.ui.theme.GaldaRiaTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before setContent, so database setup comes before any query that AppScreen
        // makes.
        DatabaseHelper.initializeDatabase(this)

        setContent {
            GaldaRiaTheme {
                AppScreen(activity = this)
            }
        }
    }

}

@Composable
fun AppScreen(activity: ComponentActivity) {

    // remember keeps a single helper across recompositions; without it every recomposition would
    // build a new DatabaseHelper.
    val dbHelper = remember { DatabaseHelper(activity) }

    // null means the status has not been read yet, and the when below shows LoadingScreen for as
    // long as it stays null.
    val registrationStatus = remember { mutableStateOf<Int?>(null) }
    // Stays null until the effect or a registration callback stores it; status 1 with a null value
    // still shows loading.
    val operatorKosong = remember { mutableStateOf<Boolean?>(null) }
    val isLoggedIn = remember { mutableStateOf(false) }

    // USER LEVEL (9 = admin)
    val userLevel = remember { mutableStateOf<Int?>(null) }

    // SCREEN HANDLER
    val screen = remember { mutableStateOf("main") }

    // SYSTEM UNLOCK
    val enableRegistrasi = remember { mutableStateOf(false) }
    // These two flags decide which SystemScreen entries are enabled; the "system" branch
    // recomputes them on each composition unless activation succeeded.
    val enableBerlangganan = remember { mutableStateOf(false) }

    // Set only by InitiumScreen's success callback. While it is true, the system screen forces
    // both flags on, and its callbacks navigate without checking the database.
    val activationSuccess = remember { mutableStateOf(false) }

    // LOAD STATUS AWAL
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when AppScreen enters composition, not on every
        // recomposition.
        registrationStatus.value = dbHelper.getRegistrationStatus()
        when (registrationStatus.value) {
// Perangkat baru, belum registrasi
			0 -> {
			    enableRegistrasi.value = true
                enableBerlangganan.value = false
			}

// Sudah registrasi: berlangganan aktif hanya jika masa berlangganan habis
			else -> {
                enableRegistrasi.value = false
			    // For example, a registered device whose subscription has expired gets
			    // registration off and subscription on.
			    enableBerlangganan.value = dbHelper.isSubscriptionExpired()

// Cek operator kosong sekali saat load
                operatorKosong.value = dbHelper.isOperatorEmpty()
			}
		}
    }

// CASE INITIUM (AKTIVASI SYSTEM)
    if (registrationStatus.value == 1 && isLoggedIn.value && screen.value == "initium") {
        // This check comes before the when, so activation overrides every other screen; "initium"
        // has no branch below and would otherwise fall to the else and reset to "main". The return
        // skips the rest of AppScreen for this pass.
        InitiumScreen(
            onBerhasil = {
                activationSuccess.value = true
                enableRegistrasi.value = true
                enableBerlangganan.value = true
                screen.value = "system"
            },
            onKembali = {
                screen.value = "system"
            }
        )
        return
    }

    when (registrationStatus.value) {

        // LOADING
        null -> LoadingScreen()

        // REGISTRASI
        0 -> RegistrasiScreen(
            dbHelper,
            onRegistrasiBerhasil = {
                // Setelah registrasi berhasil, status menjadi 1 dan kembali ke login
                registrationStatus.value = 1
                enableRegistrasi.value = false
                enableBerlangganan.value = dbHelper.isSubscriptionExpired()
                operatorKosong.value = dbHelper.isOperatorEmpty()
                isLoggedIn.value = false
                userLevel.value = null
                screen.value = "login"
            }
        )

        // APP SIAP PAKAI
        1 -> {

            // Covers a status of 1 whose operator check has not been stored yet; the return stops
            // the rest of this composition.
            if (operatorKosong.value == null) {
                LoadingScreen()
                return
            }

            // With no operator saved, the user must first create an admin, then goes to login with
            // no level.
            if (operatorKosong.value == true) {
                SetupAdminScreen(dbHelper) {
                    operatorKosong.value = false
                    isLoggedIn.value = false
                    userLevel.value = null
                    screen.value = "login"
                }
                return
            }

            // Belum login: tampilkan layar login
            if (!isLoggedIn.value) {
			    // The level passed to onLoginBerhasil is stored and later compared with 9 to allow
			    // the operator screen; onKembali closes the activity.
			    LoginScreen(
                    dbHelper,
                    onLoginBerhasil = { level ->
                        isLoggedIn.value = true
                        userLevel.value = level
                        screen.value = "main"
                    },
                    onKembali = {
                        activity.finish()
                        isLoggedIn.value = false
                        userLevel.value = null
                    }
                )
			}

// Sudah login: navigasi antar layar
			else {
			    // Any screen string that is not listed falls to the else branch, which resets it
			    // to "main".
			    when (screen.value) {
                
// REGISTRASI
			    "registrasi" ->
				RegistrasiScreen(
				    dbHelper,
				    onRegistrasiBerhasil = {
					registrationStatus.value = 1
					activationSuccess.value = false
					enableRegistrasi.value = false
					enableBerlangganan.value = dbHelper.isSubscriptionExpired()
					operatorKosong.value = dbHelper.isOperatorEmpty()
					isLoggedIn.value = false
					userLevel.value = null
					screen.value = "login"
				    }
				)

				"berlangganan" ->
				BerlanggananScreen(dbHelper) {
				    // Leaving the subscription screen always returns to the system menu.
				    screen.value = "system"
				}

				"system" -> {
				    if (!activationSuccess.value) {
					// Registration is enabled only for status 0, and subscription only for status
					// 1 with an expired subscription.
					enableRegistrasi.value = dbHelper.getRegistrationStatus() == 0
					enableBerlangganan.value =
					    dbHelper.getRegistrationStatus() == 1 && dbHelper.isSubscriptionExpired()
				    }
				    // After activation both entries are forced on, whatever the database says.
				    if (activationSuccess.value) {
					enableRegistrasi.value = true
					enableBerlangganan.value = true
				    }
				    SystemScreen(
					enableRegistrasi.value,
					enableBerlangganan.value,
					userLevel.value,
					onLogin = {
					    isLoggedIn.value = false
					    userLevel.value = null
					    screen.value = "login"
					},

					onBerlangganan = {
					    if (activationSuccess.value) {
						// With activation this opens directly; otherwise the tap does nothing
						// unless the subscription has expired.
						screen.value = "berlangganan"
					    } else if (dbHelper.isSubscriptionExpired()) {
						screen.value = "berlangganan"
					    }
					},

					onRegistrasi = {
					    if (activationSuccess.value) {
						// With activation this opens directly; otherwise the tap does nothing
						// unless the stored status is 0.
						screen.value = "registrasi"
					    } else if (dbHelper.getRegistrationStatus() == 0) {
						screen.value = "registrasi"
					    }
					},

					onInitium = {
					    screen.value = "initium"
					},

					onHapusDataLama = {
					    screen.value = "hapus_data_lama"
					},

					onKembali = {
					    screen.value = "main"
					}
				    )
				}

				"main" ->
				MainMenuScreen(
				    onTransaksi = {
					screen.value = "transaksi"
				    },

				    onDataInduk = {
					screen.value = "data_induk"
				    },

				    onLaporan = {
					screen.value = "laporan"
				    },

				    onSystem = {
					screen.value = "system"
				    }
				)

// TRANSAKSI
				"transaksi" ->
				TransaksiScreen(dbHelper) {
				    // Each feature screen's back callback returns to the menu that opened it.
				    screen.value = "main"
				}

// DATA INDUK MENU
				"data_induk" ->
				DataIndukScreen(
				    onOperator = {
					if (userLevel.value == 9) {
					    // For a user whose level is not 9, the tap leaves the screen unchanged.
					    screen.value = "operator"
					}
				    },
				    onKebun = {
					screen.value = "kebun"
				    },
				    onKembali = {
					screen.value = "main"
				    }
				)

// OPERATOR (hanya admin)
				"operator" ->
				if (userLevel.value == 9) {
				    // The level is checked again at render, so a non-admin who reaches "operator"
				    // is sent back to "data_induk" by a state write that triggers another
				    // recomposition.
				    OperatorScreen(dbHelper) {
					screen.value = "data_induk"
				    }
				} else {
				    // jika bukan admin, tetap di menu data induk
				    screen.value = "data_induk"
				}

// KEBUN
				"kebun" ->
				KebunScreen(dbHelper) {
				    screen.value = "data_induk"
				}

// LAPORAN
				"laporan" ->
				LaporanScreen(dbHelper) {
				    screen.value = "main"
				}

// MENU HAPUS DATA LAMA
				"hapus_data_lama" ->
				HapusDataLamaScreen(dbHelper, onHapus = {
				    dbHelper.hapusSemuaTransaksi()
				    screen.value = "system"
				}, onBatal = {
				    screen.value = "system"
				})

				else ->
				screen.value = "main"
			    }
			}

        }
    }

}


// =================================================
// LOADING
// =================================================
@Composable
fun LoadingScreen() {
    // Fills the screen and centres a single status text.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Memeriksa aplikasi...")
    }
}


// =================================================
// MAIN MENU
// =================================================
@Composable
fun MainMenuScreen(
    onTransaksi: () -> Unit,
    onDataInduk: () -> Unit,
    onLaporan: () -> Unit,
    onSystem: () -> Unit
) {

    // Stateless menu: each button only calls its callback, and AppScreen decides where to go.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text("BUKU NAWA")

        Spacer(modifier = Modifier.height(30.dp))

        Button(onClick = { onTransaksi() }) {
            Text("Transaksi")
        }

        Spacer(modifier = Modifier.height(12.dp))

        Button(onClick = { onDataInduk() }) {
            Text("Data Induk")
        }

        Spacer(modifier = Modifier.height(12.dp))

        Button(onClick = { onLaporan() }) {
            Text("Laporan")
        }

        Spacer(modifier = Modifier.height(12.dp))

        Button(onClick = { onSystem() }) {
            Text("System")
        }

    }
}
