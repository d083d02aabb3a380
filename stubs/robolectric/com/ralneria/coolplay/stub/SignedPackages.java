package com.ralneria.coolplay.stub;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the host's package signatures, which Robolectric doesn't give, as a shadow of the
 * package manager that every run uses (robolectric.properties): the installed app carries the
 * certificate the build signs with (update/signing.cer, made by stubs/server/update/make-apk.sh),
 * and an APK's signers are read from the APK itself, verified as an installer does (v1, JAR).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackages extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            try (InputStream in = SignedPackages.class.getResourceAsStream("/update/signing.cer")) {
                info.signatures = new Signature[]{new Signature(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded())};
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return info;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Robolectric's parser gives nothing when asked for signatures: they are read here instead.
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signers(archiveFilePath);
        }
        return info;
    }

    /** The signers of the manifest once its digest is checked; none when unsigned or tampered with. */
    private static Signature[] signers(String apk) {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                StubServer.readAll(in); // reading the entry through checks it against its signature
            }
            Certificate[] certificates = manifest.getCertificates();
            Signature[] signatures = new Signature[certificates == null ? 0 : certificates.length];
            for (int i = 0; i < signatures.length; i++) {
                signatures[i] = new Signature(certificates[i].getEncoded());
            }
            return signatures;
        } catch (IOException | SecurityException | java.security.cert.CertificateEncodingException e) {
            return new Signature[0];
        }
    }
}
