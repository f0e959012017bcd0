package app.taltavan.ui

import androidx.appcompat.app.AppCompatActivity

/** The screen that opens after a login; its work is not in this project. */
class SplashActivity : AppCompatActivity()
