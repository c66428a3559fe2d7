package license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A signed [LicensePayload]: the [payload] together with its [signature].
 */
@Serializable
@SerialName("ge.devtool.app.licensecore.LicenseEnvelope")
data class LicenseEnvelope(val payload: LicensePayload, val signature: String) {
    /**
     * A fixed string keeps payload and signature out of logs.
     */
    override fun toString(): String = "le"
}
