#!/usr/bin/env bash
# Unpacks every AAR of the dependency tree (classes onto the class path, res/ for aapt) and runs
# Debian's aapt once: R for the app and each library package, and the resource apk Robolectric reads.
# Arguments: <dir of the copied .aar files> <target dir> <framework-res.apk> <resource apk to write>
set -euo pipefail
aars=$1 target=$2 framework=$3 apk=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=(com.telvarix.ui.activities)
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$apk" \
  --extra-packages "$extra"
echo "android_resource_apk=$apk" > "$target/test-classes/com/android/tools/test_config.properties"
