#!/usr/bin/env bash
# Unpacks the copied libraries: all classes into target/classes; each AAR's res/ and manifest into
# target/res/NAME for aapt, with the two rewrites that Debian's aapt (API 29) needs.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf classes res && mkdir -p classes res
for f in lib/*.jar; do unzip -qqo "$f" -d classes; done
for f in lib/*.aar; do
  d=res/$(basename "$f" .aar)
  unzip -qqo "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d classes; fi
  done
  rm -rf "$d"/classes.jar "$d"/libs
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
  fi
done
