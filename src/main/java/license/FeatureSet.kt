package license

/**
 * The set of [LicensePlugin]s a license allows. It answers one question:
 * "is this plugin allowed?".
 *
 *  - [all]: every plugin is allowed.
 *  - [of]: exactly the plugins in the given set are allowed.
 *  - [none]: nothing is allowed.
 */
class FeatureSet private constructor(val features: Set<LicensePlugin>) {
    fun contains(plugin: LicensePlugin): Boolean = plugin in features

    /**
     * Equality uses features only, so of() holding every entry equals all.
     */
    override fun equals(other: Any?): Boolean = other is FeatureSet && other.features == features
    override fun hashCode(): Int = features.hashCode()
    override fun toString(): String = features.joinToString(",") { it.key }

    companion object {
        /** Every plugin allowed. */
        val all: FeatureSet = FeatureSet(LicensePlugin.entries.toSet())
        val none: FeatureSet = FeatureSet(emptySet())

        /**
         * Copies the argument, so later changes to the caller's set do not change this FeatureSet.
         */
        fun of(set: Set<LicensePlugin>): FeatureSet = FeatureSet(set.toSet())

        fun fromPlan(window: Outcome.Window): FeatureSet = of(window.source)

        /**
         * Derivation from a cached [LicensePayload]: `plan == "trial"` ⇒ [all]; else
         * [LicensePayload.features] when present; else [all] when there is no plan key; else
         * the plan's `features`, empty when the plan is unknown.
         */
        fun fromLicense(license: LicensePayload): FeatureSet = when {
            // Checked before features, so a trial license allows everything even when it also
            // lists features.
            license.plan == "trial" -> all
            license.features != null ->
                FeatureSet(license.features.mapNotNull { LicensePlugin.fromKey(it) }.toSet())
            else -> {
                // A missing plan key allows everything, but an unknown plan key allows nothing.
                val key = license.plan ?: return all
                FeatureSet(LicensePlan.fromId(key)?.features ?: emptySet())
            }
        }
    }
}
