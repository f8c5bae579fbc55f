#!/usr/bin/env bash
# Compiles the app's resources with every AAR's res/ into target/resources.apk (Debian's aapt against
# API 29's framework-res), generates the libraries' R classes, and tells Robolectric where both are.
set -euo pipefail
cd "$(dirname "$0")"
libs=../libs/target/res
args=()
for d in "$libs"/*/res; do args+=(-S "$d"); done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$libs"/*/AndroidManifest.xml | sort -u | paste -sd:)
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -F target/resources.apk -J target/generated-sources/r
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/target/resources.apk" \
  > target/test-classes/com/android/tools/test_config.properties
