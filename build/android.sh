#!/usr/bin/env bash
# Android build step that Maven can't do alone: unpacks each AAR's classes onto the class path
# (target/classes) and links the resources with Debian's aapt, writing R.java for the app and
# every library package and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
mvn -q -B -f build/aars.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$T/aars" \
    -DexcludeGroupIds=org.jetbrains.kotlin,org.jetbrains.kotlinx
res=() pkgs=()
for j in "$T"/aars/*.jar; do unzip -qo "$j" -d "$T/classes" -x 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
for a in "$T"/aars/*.aar; do
    d="$T/aars/$(basename "$a" .aar)/"
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
