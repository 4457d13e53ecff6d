#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (one folder each) and its classes into target/aar-classes,
# then makes R.java and the resource package (resources.ap_) with Debian's aapt 1, from the app's
# own res (first) and the res of every AAR, with an R class for each AAR that has resources.
set -euo pipefail
base=$1 target=$2 framework=$3 plugincp=${4:-}
for file in "$target"/aar-files/*.aar; do
    aar=$target/aars/$(basename "$file" .aar)
    [ -d "$aar" ] && continue
    mkdir -p "$aar"
    unzip -q -o "$file" -d "$aar"
    # aapt 1 reads an id only as <item type="id">, not in the newer <id> form.
    [ -d "$aar/res/values" ] && sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$aar"/res/values/*.xml
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$aar/classes"
    done
    # Libraries built on the old support library get the AndroidX names (what Jetifier does).
    if grep -rqs "android/support/v7/widget/" "$aar/classes"; then java -cp "$plugincp" "$base/build/Jetify.java" "$aar/classes"; fi
    [ -d "$aar/classes" ] && cp -r "$aar/classes/." "$target/aar-classes/"
done
gen=$target/generated-sources/r
mkdir -p "$gen"
assets=$target/assets   # every AAR's assets (e.g. threetenabp's time-zone data); the app has none
rm -rf "$assets" && mkdir -p "$assets"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    [ -d "$aar/assets" ] && cp -r "$aar/assets/." "$assets"
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$assets" -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
