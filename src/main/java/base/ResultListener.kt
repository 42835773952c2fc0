package base

import androidx.appcompat.app.AppCompatActivity

/** Base of the onboarding screen. */
open class ResultListener : AppCompatActivity()
