package app.taltavan.ui.onboarding

import androidx.appcompat.app.AppCompatActivity

/** Its work is not in this project. */
class OnboardActivity : AppCompatActivity()
