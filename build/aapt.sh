#!/usr/bin/env bash
# Compiles the app's resources with the AARs' into R classes and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-$PWD/target}; gen=$out/generated-sources/r; cfg=$out/generated-test-resources/com/android/tools
rm -rf "$gen" && mkdir -p "$gen" "$cfg"
res=(-S src/main/res); pkgs=()
[ -d src/main/assets ] && res+=(-A src/main/assets)
for d in target/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.astroplayerdarfm
P
