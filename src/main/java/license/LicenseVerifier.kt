package license

import java.util.Base64

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.crypto.util.PublicKeyFactory

/**
 * Verifies a detached Ed25519 signature over a message, using a PEM-encoded
 * public key. Any failure (bad key, bad PEM, bad signature) yields `false`.
 */
object LicenseVerifier {
    /**
     * runCatching turns every exception (missing markers, bad Base64, non-Ed25519 key) into false,
     * so verify never throws.
     */
    fun verify(publicKeyPem: String, message: ByteArray, signature: ByteArray): Boolean = runCatching {
        Ed25519Signer().apply {
            // false puts the signer in verification mode; the key is parsed here, so a parse
            // failure also yields false.
            init(false, parsePublicKey(publicKeyPem))
            update(message, 0, message.size)
        }.verifySignature(signature)
    }.getOrDefault(false)

    fun parsePublicKey(pem: String): Ed25519PublicKeyParameters {
        val key = PublicKeyFactory.createKey(decodePem(pem, "PUBLIC KEY"))
        // Another key type, such as RSA, fails here with IllegalArgumentException.
        require(key is Ed25519PublicKeyParameters) { "Expected an Ed25519 public key but got ${key::class.simpleName}" }
        return key
    }

    /** Extracts and Base64-decodes the body between the BEGIN/END markers of the given PEM type. */
    private fun decodePem(pem: String, type: String): ByteArray {
        val begin = "-----BEGIN $type-----"
        val end = "-----END $type-----"
        val start = pem.indexOf(begin)
        val stop = pem.indexOf(end)
        // Both markers are found by first occurrence; an END marker before BEGIN is rejected.
        require(start >= 0 && stop > start) { "PEM is missing $begin / $end markers" }
        val body = pem.substring(start + begin.length, stop)
            .replace("\r", "").replace("\n", "").replace(" ", "").trim()
        return Base64.getDecoder().decode(body)
    }
}
