/*
 * Command-line check that reads a PEM public key and the raw licence bytes, parses the envelope,
 * verifies it against that key and prints the result, listing the allowed plugins only for a Valid
 * outcome.
 */
package example

import java.io.File

import license.FeatureSet
import license.LicenseResult
import license.LicenseVerifier
import license.LicenseVerifier2
import license.VerificationResult

/**
 * Example: `VerifyLicense <public-key.pem> <licence.json>` parses the licence, verifies it with the
 * caller's Ed25519 public key and prints the result; for a valid licence, also the plugins it allows.
 */
fun main(args: Array<String>) {
    require(args.size == 2) { "usage: VerifyLicense <public-key.pem> <licence.json>" }
    val publicKey = LicenseVerifier.parsePublicKey(File(args[0]).readText())
    // A parse Failure is printed and stops here, so verify is only ever called on an envelope that
    // parsed.
    when (val parsed = LicenseVerifier2.parseLicense(File(args[1]).readBytes())) {
        is LicenseResult.Failure -> println("not a licence envelope: $parsed")
        is LicenseResult.Success -> {
            val result = LicenseVerifier2.verify(parsed.payload, publicKey)
            println(result)
            if (result is VerificationResult.Valid) println("plugins: ${FeatureSet.fromLicense(result.payload)}")
        }
    }
}
