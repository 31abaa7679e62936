#!/usr/bin/env bash
# Compiles the app's resources with those of the unpacked AARs into R (one class per package) and
# a resource APK for Robolectric, and puts the AARs' classes beside the app's classes.
# Usage: link-resources.sh PROJECT_DIR TARGET_DIR (run by Maven in generate-sources).
set -euo pipefail
base=$1; target=$2; aars=$target/aar
for file in "$aars"/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S "$base/src/main/res"); packages=()
mkdir -p "$target/classes"
for aar in "$aars"/*/; do
  [ "$(basename "$aar")" = monitor ] && continue   # androidx.test: the tests' class path only
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$aar/res" ]; then
    # aapt knows no <id name="x"/>: write it as the item it stands for.
    find "$aar/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$aar/res")
  fi
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$target/classes"; fi
  done
done
mkdir -p "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unzip -qo "$aars/monitor/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The tests' icon pack: an app whose res/xml/appfilter.xml maps apps to its drawables.
aapt package -f -M "$base/src/test/iconpack/AndroidManifest.xml" -S "$base/src/test/iconpack/res" \
  -I "$framework" -F "$target/iconpack.apk"
# Robolectric reads the manifest and the linked resources from here.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norsarex.apperzlauncher
PROPS
