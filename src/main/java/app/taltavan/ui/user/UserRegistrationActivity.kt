package app.taltavan.ui.user

import androidx.appcompat.app.AppCompatActivity

/** Its work is not in this project. */
class UserRegistrationActivity : AppCompatActivity()
