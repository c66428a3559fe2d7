package license

/**
 * The plugin identifiers the licensing system gates on. Each entry has a
 * [key] and, optionally, a slug; both can be looked up via the companion.
 */
enum class LicensePlugin(val key: String, private val slug: String? = null) {
    PLUGIN_NETWORK("plugin.network", "network"),
    PLUGIN_FIREBASE("plugin.firebase", "firebase"),
    PLUGIN_DEEP_LINKS("plugin.deep_links", "deep_links"),
    PLUGIN_ACCESSIBILITY("plugin.accessibility", "accessibility"),
    PLUGIN_ZEPHYR("plugin.zephyr", "zephyr"),
    PLUGIN_MIGRATION("plugin.migration", "migration"),
    PLUGIN_ARTIFACTORY("plugin.artifactory", "artifactory"),
    MCP("mcp", "mcp"),
    /**
     * Without a slug, MUTATION and MULTI_DEVICE are found by fromKey only, never by fromSlug.
     */
    MUTATION("mutation"),
    MULTI_DEVICE("multiDevice");

    companion object {
        /**
         * Keys must stay distinct; on a duplicate, associateBy keeps the last entry.
         */
        private val byKey = entries.associateBy { it.key }
        private val bySlug = entries.filter { it.slug != null }.associateBy { it.slug }
        fun fromKey(key: String): LicensePlugin? = byKey[key]
        fun fromSlug(slug: String): LicensePlugin? = bySlug[slug]
    }
}
