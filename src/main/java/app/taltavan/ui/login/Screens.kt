package app.taltavan.ui.login

import androidx.appcompat.app.AppCompatActivity

/** Verifies the number with the code sent by SMS or WhatsApp; its work is not in this project. */
class PhoneVerificationActivity : AppCompatActivity()

/** Registers an agency; its work is not in this project. */
class AgentRegistrationActivity : AppCompatActivity()
