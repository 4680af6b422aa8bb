package com.galdaria

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galdaria.database.DatabaseHelper
import com.galdaria.ui.theme.GaldaRiaTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DatabaseHelper.initializeDatabase(this)

        setContent {
            GaldaRiaTheme {
                AppScreen(activity = this)
            }
        }
    }

}
