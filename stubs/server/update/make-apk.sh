#!/usr/bin/env bash
# Stand-in for the app's published update package, which can't be had: builds a manifest-only APK of
# the app's package with a higher version code, signed (v1, JAR) with a key made here, onto the test
# class path where the replacement server serves it, with that key's certificate (signing.cer: the
# installed app's, see stubs/robolectric/.../SignedPackages.java) and the same APK signed with another
# key (foreign.apk). Usage: make-apk.sh <target dir> <framework-res.apk>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd); target=$1; framework=$2
out=$target/test-classes/update; apk=$out/cool_play.apk; keystore=$target/aapt/update.ks
[ -f "$out/foreign.apk" ] && [ "$apk" -nt "$here/AndroidManifest.xml" ] && exit 0
mkdir -p "$out" "$target/aapt"; rm -f "$apk" "$keystore" "$keystore.foreign"
aapt package -f -M "$here/AndroidManifest.xml" -I "$framework" -F "$apk.tmp"
cp "$apk.tmp" "$out/foreign.apk"
for store in "$keystore" "$keystore.foreign"; do
  keytool -genkeypair -keystore "$store" -storepass coolplay -keypass coolplay -alias update \
    -keyalg RSA -keysize 2048 -validity 10000 -dname CN=CoolPlay >/dev/null 2>&1
done
keytool -exportcert -keystore "$keystore" -storepass coolplay -alias update -file "$out/signing.cer" >/dev/null 2>&1
jarsigner -keystore "$keystore.foreign" -storepass coolplay -sigalg SHA256withRSA -digestalg SHA-256 "$out/foreign.apk" update >/dev/null
jarsigner -keystore "$keystore" -storepass coolplay -sigalg SHA256withRSA -digestalg SHA-256 "$apk.tmp" update >/dev/null
mv "$apk.tmp" "$apk"
