#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied into target/aar (classes into target/classes,
# res/ kept for aapt), then runs Debian's aapt over src/main/res and the AARs' res/ to make the R
# classes and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=sg.eldaza.mobile:sg.com.evnefen.xvaluewidget
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/aar/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
rm -rf "$target/aar/classes/META-INF"
cp -r "$target/aar/classes/." "$target/classes/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -I "$framework" \
  -J "$target/generated-sources/r" --custom-package sg.eldaza.mobile.activity \
  --extra-packages "$packages" -F "$target/resources.ap_"
# The project keeps its own Manifest class; aapt's copy is not built.
find "$target/generated-sources/r" -name Manifest.java -delete
