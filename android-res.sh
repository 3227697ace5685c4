#!/bin/sh
# Android resources + AAR classes for a plain-Maven build (no Gradle, no SDK), run by exec-maven-plugin
# from the project dir: unpacks every AAR, puts its classes.jar (+ libs/*.jar) contents into
# target/classes (main scope) or target/test-classes (test scope), runs Debian's aapt ONCE over the
# app's res/ + every AAR's res/ -> R.java + target/resources.ap_, and writes Robolectric's
# com/android/tools/test_config.properties (binary resources mode).
# $1, $2: ':'-separated AAR lists (main, test-only) from maven-dependency-plugin build-classpath.
set -eu
APP_PKG=com.zenvevia.and.restore.all.apps.photo.backup
FW=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
T=$PWD/target
rm -rf "$T/aar" "$T/app-res" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged-assets"

# aapt (v1) rejects some aapt2-era syntax; rewrite it in our copies of the res dirs:
#  <id name="x"/>                       -> <item type="id" name="x"/>  (lifecycle >= 2.3, savedstate >= 1.1)
#  <attr format=".." name="android:x"/> -> <attr name="android:x"/>    (constraintlayout >= 2.1)
#  "@id/x" forward references           -> "@+id/x"                    (material, materialdrawer layouts)
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

RES=""; PKGS=""; N=0
unpack() { # $1: .aar file, $2: directory for its classes
  N=$((N + 1)); d="$T/aar/$(printf %02d $N)-$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ]; then fix_res "$d/res"; RES="$RES -S $d/res"; fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$T/merged-assets/"; fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
}
for a in $(tr ':' ' ' < "$1"); do unpack "$a" "$T/classes"; done
for a in $(tr ':' ' ' < "$2"); do unpack "$a" "$T/test-classes"; done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions"
cp -R src/main/res "$T/app-res"; fix_res "$T/app-res"
if [ -d src/main/assets ]; then cp -R src/main/assets/. "$T/merged-assets/"; fi

# One aapt run. The first -S wins: app res, then AARs in Maven's dependency order.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$T/app-res" $RES -A "$T/merged-assets" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Library R classes: rather than aapt --extra-packages (a full 2.4 MB copy of R.java per package,
# ~120 MB to compile), each library's R.<type> extends the app's R.<type>: the libraries' compiled
# getstatic R$attr.x etc. resolve through the superclass, with the same ids as resources.ap_.
APP_R="$T/generated-sources/r/$(echo $APP_PKG | tr . /)/R.java"
sed -i 's/^    public static final class /    public static class /' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {$/\1/p' "$APP_R")
for p in $(echo $PKGS | tr ' ' '\n' | sort -u); do
  if [ "$p" = "$APP_PKG" ]; then continue; fi
  mkdir -p "$T/generated-sources/r/$(echo "$p" | tr . /)"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$T/generated-sources/r/$(echo "$p" | tr . /)/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
