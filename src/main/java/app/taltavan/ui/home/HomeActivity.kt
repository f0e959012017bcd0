package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

/** Its work is not in this project. */
class HomeActivity : AppCompatActivity()
