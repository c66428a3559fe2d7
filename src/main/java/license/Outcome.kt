package license

/** An outcome that names a set of plugins. */
sealed interface Outcome {
    /** The plugins in [source] are allowed. */
    data class Window(val source: Set<LicensePlugin>) : Outcome
}
