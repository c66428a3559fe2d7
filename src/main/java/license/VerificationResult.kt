package license

import java.time.Instant

/** Outcome of checking a licence envelope's signature, version and timestamps. */
sealed interface VerificationResult {
    /** The signature matches; both timestamps parsed. [expiresAt] is not compared with the clock. */
    data class Valid(val payload: LicensePayload, val issuedAt: Instant, val expiresAt: Instant) : VerificationResult

    /** The signature is not Base64, or does not match the payload; [code] tells which. */
    data class BadSignature(val code: String) : VerificationResult

    /** The signed payload has a wire version other than 1. */
    data class VersionMismatch(val version: Int) : VerificationResult

    /** The signed timestamp [field] holds [raw], which is not an ISO-8601 instant. */
    data class InvalidTimestamp(val field: String, val raw: String) : VerificationResult
}
