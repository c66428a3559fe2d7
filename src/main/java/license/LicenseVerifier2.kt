package license

import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Base64

import kotlinx.serialization.json.Json

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Pure Ed25519 licence verification. Zero Compose / AWT dependencies. Two-step:
 *   1. [parseLicense] decodes the on-the-wire JSON envelope.
 *   2. [verify] re-canonicalises the payload and checks the Ed25519 signature against
 *      the supplied [publicKey].
 */
object LicenseVerifier2 {
    /**
     * Unknown keys are dropped while decoding; non-lenient mode rejects unquoted keys and other
     * non-strict JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = false
    }

    /** Parse the on-the-wire JSON envelope without verifying the signature. */
    fun parseLicense(bytes: ByteArray): LicenseResult =
        runCatching { json.decodeFromString(LicenseEnvelope.serializer(), String(bytes, Charsets.UTF_8)) }
            .fold(
                onSuccess = { LicenseResult.Success(it) },
                onFailure = { LicenseResult.Failure(it.message ?: "P-1") },
            )

    /** Verify the envelope's signature against [publicKey]. Pure; no I/O. */
    fun verify(envelope: LicenseEnvelope, publicKey: Ed25519PublicKeyParameters): VerificationResult {
        // Malformed base64 becomes BadSignature("V-1") instead of an exception.
        val signatureBytes = runCatching { Base64.getDecoder().decode(envelope.signature) }
            .getOrElse { return VerificationResult.BadSignature("V-1") }
        // The signature is checked against the re-encoded payload, not the received bytes, so the
        // issuer must sign this same canonical form.
        val canonical = CanonicalJson.encode(envelope.payload)
        val verifier = Ed25519Signer().apply { init(false, publicKey) }
        verifier.update(canonical, 0, canonical.size)
        // The signature is checked before the version, so an unsigned envelope never reaches
        // VersionMismatch.
        if (!verifier.verifySignature(signatureBytes)) return VerificationResult.BadSignature("V-2")
        if (envelope.payload.version != 1) {
            return VerificationResult.VersionMismatch(envelope.payload.version)
        }
        // Timestamps must be ISO-8601 instant text. Valid never compares expiresAt with the
        // current time.
        val issuedAt = parseInstant(envelope.payload.issuedAt)
            ?: return VerificationResult.InvalidTimestamp(field = "issuedAt", raw = envelope.payload.issuedAt)
        val expiresAt = parseInstant(envelope.payload.expiresAt)
            ?: return VerificationResult.InvalidTimestamp(field = "expiresAt", raw = envelope.payload.expiresAt)
        return VerificationResult.Valid(payload = envelope.payload, issuedAt = issuedAt, expiresAt = expiresAt)
    }

    /**
     * Only DateTimeParseException maps to null.
     */
    private fun parseInstant(s: String): Instant? =
        try {
            Instant.parse(s)
        } catch (e: DateTimeParseException) {
            null
        }
}
