/*
 * Exercises LicenseVerifier2's envelope parsing and verification, LicenseVerifier's key parsing
 * and detached-signature checks, and the example's main from start to finish. An Ed25519 key pair
 * made per instance signs envelopes the way an issuer does, over CanonicalJson bytes, so any
 * change to a payload after signing must fail verification. The failure cases assert which
 * VerificationResult variant and code come back, not merely that the licence is rejected.
 */
package license

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Instant
import java.util.Base64
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json

import example.main

/** Parsing, envelope verification, detached signatures and the example, with a key pair made per run. */
class LicenseVerifierTest {
    /**
     * The PEM text, the parsed key and every signature below derive from this key pair, so these
     * properties must stay in this order.
     */
    private val keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    private val pem = pem(keyPair.public.encoded)
    private val publicKey = LicenseVerifier.parsePublicKey(pem)
    /**
     * version is left at its default, and both timestamps are full ISO-8601 instants so the Valid
     * path can parse them.
     */
    private val payload = LicensePayload(
        customer = "ACME", email = "a@example.com", issuedAt = "2026-01-01T00:00:00Z",
        expiresAt = "2027-01-01T00:00:00Z", licenseId = "L-1", plan = "pro",
    )

    /**
     * Wraps DER-encoded key bytes in PEM armor; the MIME encoder breaks the Base64 into
     * 76-character lines, which parsePublicKey has to accept.
     */
    private fun pem(der: ByteArray) =
        "-----BEGIN PUBLIC KEY-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END PUBLIC KEY-----\n"

    private fun sign(message: ByteArray): ByteArray =
        Signature.getInstance("Ed25519").run { initSign(keyPair.private); update(message); sign() }

    /** Signs as an issuer does: over the payload's canonical JSON. */
    private fun envelope(p: LicensePayload) =
        LicenseEnvelope(p, Base64.getEncoder().encodeToString(sign(CanonicalJson.encode(p))))

    @Test
    fun `parseLicense reads an envelope and ignores unknown keys`() {
        // Unknown keys sit at both levels, extra inside the payload and other on the envelope, and
        // plan and version are absent.
        val text = """{"payload":{"customer":"ACME","email":"a@example.com","issuedAt":"i","expiresAt":"e",
            "licenseId":"L-1","features":["mcp"],"extra":1},"signature":"c2ln","other":true}"""
        val result = assertIs<LicenseResult.Success>(LicenseVerifier2.parseLicense(text.toByteArray()))
        assertEquals("c2ln", result.payload.signature)
        assertEquals(listOf("mcp"), result.payload.payload.features)
        // version missing from the JSON comes back as 1.
        assertEquals(1, result.payload.payload.version)
    }

    @Test
    fun `parseLicense fails on malformed JSON and on a missing field`() {
        assertIs<LicenseResult.Failure>(LicenseVerifier2.parseLicense("{\"payload\":".toByteArray()))
        // A truncated document and an envelope without its payload both yield Failure rather than
        // an exception.
        assertIs<LicenseResult.Failure>(LicenseVerifier2.parseLicense("""{"signature":"c2ln"}""".toByteArray()))
    }

    @Test
    fun `verify accepts a signed payload with both instants`() {
        val result = assertIs<VerificationResult.Valid>(LicenseVerifier2.verify(envelope(payload), publicKey))
        assertEquals(payload, result.payload)
        assertEquals(Instant.parse("2026-01-01T00:00:00Z"), result.issuedAt)
        assertEquals(Instant.parse("2027-01-01T00:00:00Z"), result.expiresAt)
    }

    @Test
    fun `verify rejects a changed payload and a signature that is not Base64`() {
        // Changing plan after signing leaves the Base64 valid but breaks the signature, reported
        // as V-2; a signature that does not decode as Base64 reports V-1 instead.
        val changed = envelope(payload).copy(payload = payload.copy(plan = "enterprise"))
        assertEquals(VerificationResult.BadSignature("V-2"), LicenseVerifier2.verify(changed, publicKey))
        val notBase64 = envelope(payload).copy(signature = "not base64!")
        assertEquals(VerificationResult.BadSignature("V-1"), LicenseVerifier2.verify(notBase64, publicKey))
    }

    @Test
    fun `verify reports a signed version other than 1 and timestamps that are not instants`() {
        // Version 2 is part of the signed bytes, so the signature still matches and only the
        // version check can reject it.
        assertEquals(VerificationResult.VersionMismatch(2), LicenseVerifier2.verify(envelope(payload.copy(version = 2)), publicKey))
        assertEquals(
            VerificationResult.InvalidTimestamp("issuedAt", "yesterday"),
            LicenseVerifier2.verify(envelope(payload.copy(issuedAt = "yesterday")), publicKey),
        )
        // 2027-01-01 has no time or zone, so it is not an instant; the result carries both the
        // field name and the raw text.
        assertEquals(
            VerificationResult.InvalidTimestamp("expiresAt", "2027-01-01"),
            LicenseVerifier2.verify(envelope(payload.copy(expiresAt = "2027-01-01")), publicKey),
        )
    }

    @Test
    fun `detached signatures verify only with a matching Ed25519 key`() {
        val message = "hello".toByteArray()
        val signature = sign(message)
        assertTrue(LicenseVerifier.verify(pem, message, signature))
        // A different message, raw Base64 without PEM armor and an RSA key all make verify return
        // false, whereas parsePublicKey throws IllegalArgumentException for the RSA key.
        assertFalse(LicenseVerifier.verify(pem, "other".toByteArray(), signature))
        assertFalse(LicenseVerifier.verify(Base64.getEncoder().encodeToString(keyPair.public.encoded), message, signature))
        val rsaPem = pem(KeyPairGenerator.getInstance("RSA").generateKeyPair().public.encoded)
        assertFalse(LicenseVerifier.verify(rsaPem, message, signature))
        assertFailsWith<IllegalArgumentException> { LicenseVerifier.parsePublicKey(rsaPem) }
    }

    @Test
    fun `the example prints a valid licence and its plugins`() {
        val dir = createTempDirectory().toFile()
        val key = File(dir, "public.pem").apply { writeText(pem) }
        val licence = File(dir, "licence.json")
        licence.writeText(Json.encodeToString(LicenseEnvelope.serializer(), envelope(payload)))
        // main writes to System.out, so stdout is swapped for a buffer here; the finally block
        // restores it and deletes the temp files even if main throws.
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        try {
            main(arrayOf(key.path, licence.path))
        } finally {
            System.setOut(stdout)
            dir.deleteRecursively()
        }
        assertTrue(out.toString().startsWith("Valid("))
        // The pro plan's plugins print comma-separated in this order after the Valid line.
        assertTrue(out.toString().contains("plugins: plugin.network,mcp"))
    }
}
