package license

/** Outcome of parsing a licence envelope (no signature check yet). */
sealed interface LicenseResult {
    /**
     * A fixed toString keeps envelope contents out of logs.
     */
    data class Success(val payload: LicenseEnvelope) : LicenseResult {
        override fun toString(): String = "pr0"
    }

    /**
     * The message stays private and is never printed.
     */
    data class Failure(private val message: String) : LicenseResult {
        override fun toString(): String = "pr1"
    }
}
