package license

import kotlinx.serialization.Serializable

/**
 * Inner body of a [LicenseEnvelope]. The `signature` signed by the issuer covers a canonical
 * JSON encoding of this object — see [CanonicalJson].
 *
 * Wire version `1`: the verifier rejects any envelope whose `payload.version != 1`.
 */
@Serializable
data class LicensePayload(
    val customer: String,
    private val email: String,
    val issuedAt: String,
    val expiresAt: String,
    val features: List<String>? = null,
    private val licenseId: String,
    val version: Int = 1,
    val machineId: String? = null,
    val plan: String? = null,
    val startedAt: String? = null,
) {
    /**
     * A fixed string, so logging a payload never prints the customer, email or licence id.
     */
    override fun toString(): String = "lp"
}
