#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied the AAR dependencies to target/aar/main (compile scope) and target/aar/test.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) goes into target/classes
#     (main) or target/test-classes (test), which are on javac's and surefire's class path;
#  2. runs Debian's aapt over src/main/res plus every main AAR's res/, writing
#     target/generated-sources/r/**/R.java (app R + one R per AAR package) and
#     target/resources.ap_ (binary resources for Robolectric, see test_config.properties).
# Usage: build-android.sh <basedir> <path of the JDK's jar tool>
set -euo pipefail
BASE=$1 JAR=$2
T=$BASE/target

unpack() { # unpack <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

res=(-S "$BASE/src/main/res")
pkgs=()   # R packages of the AARs; the app R package comes from the manifest
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unpack "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" "$out"; done
    [ "$scope" = main ] || continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" -A "$BASE/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The manifest's <permission>s make aapt write a Manifest class; the app keeps its own.
rm -f "$T/generated-sources/r/com/quarero/chamahushi/Manifest.java"
