#!/usr/bin/env bash
# Android resources and AARs for a plain Maven build (no Android SDK).
# Runs in generate-sources, after maven-dependency-plugin copied the AARs:
#   target/aar       AARs of scope compile/runtime (the app's libraries)
#   target/aar-test  AARs of every scope (those only here are test-only, e.g. androidx.test:monitor)
# It
#   1. unzips every AAR into target/aar-exploded/<name>/,
#   2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes
#      (test-only AARs into target/test-classes), so javac and surefire see them,
#   3. runs aapt (v1) over the app's res plus every library's res, writing R.java
#      for the app package and every library package that has resources
#      (target/generated-sources/r) and the resource apk target/android/resources.ap_.
# Usage: android-res.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK [MIN_SDK [TARGET_SDK]]
set -euo pipefail
base=$1 out=$2 fw=$3 minsdk=${4:-} targetsdk=${5:-}
aapt=${AAPT:-aapt}
command -v "$aapt" >/dev/null || { echo "android-res.sh: no aapt; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "android-res.sh: no $fw; run: apt-get install -y android-framework-res" >&2; exit 1; }

aars=$out/aar test_aars=$out/aar-test exploded=$out/aar-exploded
gen=$out/generated-sources/r android=$out/android
rm -rf "$exploded" "$gen" "$android"
mkdir -p "$exploded" "$gen" "$android" "$out/classes" "$out/test-classes"

explode() { # $1 = .aar, $2 = folder for its classes; prints the exploded folder
  local d=$exploded/$(basename "$1" .aar) j
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  echo "$d"
}

res_args=() pkgs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  d=$(explode "$aar" "$out/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # library code refers to <its package>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in "$test_aars"/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$aars/$(basename "$aar")" ] && continue
  explode "$aar" "$out/test-classes" >/dev/null
done

cp "$base/src/main/AndroidManifest.xml" "$android/AndroidManifest.xml"
opt=()
[ -n "$minsdk" ] && opt+=(--min-sdk-version "$minsdk")
[ -n "$targetsdk" ] && opt+=(--target-sdk-version "$targetsdk")
[ -d "$base/src/main/assets" ] && opt+=(-A "$base/src/main/assets")
[ ${#pkgs[@]} -gt 0 ] && opt+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")

set -x
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$android/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" \
  -J "$gen" \
  "${opt[@]}" \
  -F "$android/resources.ap_"
