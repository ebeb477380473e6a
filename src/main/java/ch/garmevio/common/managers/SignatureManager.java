/*
 * Reads the app's own signing certificates from the package manager and checks them for the debug
 * subject; isPirated compares nothing and answers false.
 */
package ch.garmevio.common.managers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import ch.garmevio.common.app.GarmevioApp;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Looks at the certificate the app is signed with.
 */
public class SignatureManager {

	/**
	 * Debug builds are signed with the Android debug certificate, "CN=Android Debug".
	 */
	public static boolean isDebug() {
		try {
			GarmevioApp app = GarmevioApp.getAppContext();
			// The loop answers true as soon as any one signer carries the debug subject.
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return false;
			}
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (Signature signature : info.signatures) {
				X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				// getName returns the whole subject with further fields after the common name, so
				// a substring test is used.
				if (certificate.getSubjectX500Principal().getName().contains("CN=Android Debug")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		// Any failure, whether in the lookup, the parsing or the cast, ends here as false, so it
		// reads as a release build.
		return false;
	}

	/**
	 * Whether the app's signature was modified, that is differs from the release certificate. No
	 * release certificate ships in the tree, so there is none to compare with and no signature
	 * counts as modified.
	 */
	public static boolean isPirated() {
		return false;
	}
}
