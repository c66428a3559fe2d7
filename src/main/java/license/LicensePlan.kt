package license

/**
 * Canonical paid-tier table. The plugin's selectable plan ids are exactly
 * `pro | team | enterprise` — no free tier.
 */
enum class LicensePlan(val id: String, val displayName: String, val features: Set<LicenseFeature>) {
    PRO(
        "pro",
        "Pro plan",
        setOf(LicenseFeature.PLUGIN_NETWORK, LicenseFeature.MCP),
    ),
    TEAM(
        "team",
        "Team plan",
        LicenseFeature.entries.toSet(),
    ),
    ENTERPRISE(
        "enterprise",
        "Enterprise plan",
        LicenseFeature.entries.toSet(),
    );

    companion object {
        /**
         * Exact, case-sensitive match. Unknown ids give null.
         */
        fun fromId(id: String): LicensePlan? = entries.firstOrNull { it.id == id }

        /**
         * Declaration order decides. PRO wins when it holds the feature, otherwise TEAM, so
         * ENTERPRISE is never returned.
         */
        fun findByFeature(feature: LicenseFeature): LicensePlan? =
            entries.firstOrNull { feature in it.features }
    }
}
