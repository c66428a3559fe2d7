/*
 * Pins CanonicalJson.encode to the exact bytes an issuer signs: keys come out in alphabetical
 * order and the features array keeps its given order.
 */
package license

import kotlin.test.Test
import kotlin.test.assertEquals

/** The exact bytes an issuer signs. */
class CanonicalJsonTest {
    @Test
    fun `encode sorts keys, writes the default version, leaves nulls out and keeps array order`() {
        // version is not passed, yet the expected JSON ends with "version":1, so the default value
        // is encoded too.
        val payload = LicensePayload(
            customer = "ACME", email = "a@example.com", issuedAt = "i", expiresAt = "e",
            features = listOf("mcp", "plugin.network"), licenseId = "L-1", plan = "pro",
        )
        assertEquals(
            """{"customer":"ACME","email":"a@example.com","expiresAt":"e","features":["mcp","plugin.network"],""" +
                """"issuedAt":"i","licenseId":"L-1","plan":"pro","version":1}""",
            CanonicalJson.encode(payload).toString(Charsets.UTF_8),
        )
    }
}
