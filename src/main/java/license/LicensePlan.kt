package license

/**
 * Canonical paid-tier table. The plugin's selectable plan ids are exactly
 * `pro | team | enterprise` — no free tier.
 */
enum class LicensePlan(val id: String, val displayName: String, val features: Set<LicensePlugin>) {
    PRO(
        "pro",
        "Pro plan",
        setOf(LicensePlugin.PLUGIN_NETWORK, LicensePlugin.MCP),
    ),
    TEAM(
        "team",
        "Team plan",
        LicensePlugin.entries.toSet(),
    ),
    ENTERPRISE(
        "enterprise",
        "Enterprise plan",
        LicensePlugin.entries.toSet(),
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
        fun findByFeature(feature: LicensePlugin): LicensePlan? =
            entries.firstOrNull { feature in it.features }
    }
}
