/*
 * Checks how FeatureSet turns a licence payload or a plan outcome into allowed plugins, and how
 * LicensePlan and LicensePlugin look up their entries. Every payload comes from the helper below,
 * which varies only plan and features, so each difference in result comes from those two fields.
 */
package license

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** What a licence or plan allows, plan lookups and plugin ids. */
class FeatureSetTest {
    private fun payload(plan: String?, features: List<String>?) = LicensePayload(
        customer = "ACME", email = "a@example.com", issuedAt = "i", expiresAt = "e",
        features = features, licenseId = "L-1", plan = plan,
    )

    @Test
    fun `fromLicense follows trial, listed features, no plan, known plan and unknown plan`() {
        // A trial plan yields every plugin even though features lists only mcp, so trial wins over
        // the listed features.
        assertEquals(FeatureSet.all, FeatureSet.fromLicense(payload("trial", listOf("mcp"))))
        // With pro and a feature list, the unknown key plugin.unknown is dropped rather than
        // failing, leaving only MCP.
        assertEquals(
            FeatureSet.of(setOf(LicensePlugin.MCP)),
            FeatureSet.fromLicense(payload("pro", listOf("mcp", "plugin.unknown"))),
        )
        // No plan and no features at all allows every plugin.
        assertEquals(FeatureSet.all, FeatureSet.fromLicense(payload(null, null)))
        // pro without a feature list falls back to the plan's own plugins, network and MCP.
        assertEquals(
            FeatureSet.of(setOf(LicensePlugin.PLUGIN_NETWORK, LicensePlugin.MCP)),
            FeatureSet.fromLicense(payload("pro", null)),
        )
        // Plan ids are case-sensitive: Pro matches no plan and allows nothing.
        assertEquals(FeatureSet.none, FeatureSet.fromLicense(payload("Pro", null)))
    }

    @Test
    fun `fromPlan allows exactly the window's plugins, copied, and of every entry equals all`() {
        val plugins = mutableSetOf(LicensePlugin.MCP)
        val allowed = FeatureSet.fromPlan(Outcome.Window(plugins))
        // Adding to the source set after fromPlan leaves the FeatureSet unchanged, so fromPlan
        // keeps its own copy.
        plugins.add(LicensePlugin.MUTATION)
        assertTrue(allowed.contains(LicensePlugin.MCP))
        assertFalse(allowed.contains(LicensePlugin.MUTATION))
        assertEquals(FeatureSet.all, FeatureSet.of(LicensePlugin.entries.toSet()))
    }

    @Test
    fun `plans match ids exactly and are found by feature in declaration order`() {
        assertEquals(LicensePlan.TEAM, LicensePlan.fromId("team"))
        assertNull(LicensePlan.fromId("Team"))
        assertEquals(LicensePlan.PRO, LicensePlan.findByFeature(LicensePlugin.MCP))
        assertEquals(LicensePlan.TEAM, LicensePlan.findByFeature(LicensePlugin.PLUGIN_FIREBASE))
    }

    @Test
    fun `plugins are found by key and by slug, MUTATION by key only`() {
        assertEquals(LicensePlugin.PLUGIN_DEEP_LINKS, LicensePlugin.fromKey("plugin.deep_links"))
        assertEquals(LicensePlugin.PLUGIN_DEEP_LINKS, LicensePlugin.fromSlug("deep_links"))
        assertEquals(LicensePlugin.MUTATION, LicensePlugin.fromKey("mutation"))
        // Slug lookup works for plugin.* keys with the prefix removed, as with deep_links, but
        // finds nothing for MUTATION, which resolves only by its key.
        assertNull(LicensePlugin.fromSlug("mutation"))
    }
}
