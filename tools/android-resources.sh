#!/bin/sh
# Runs in generate-sources (pom.xml): unpacks the aars that copy-dependencies put in
# target/aar/<scope>/, puts their classes where javac and the tests find them, and builds R
# and the resource apk with aapt from the app's res and the aars' res.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
res=""
for aar in "$target"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$target/aar-unpacked/$scope/$(basename "$aar" .aar)
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    rm -rf "$dir" && mkdir -p "$dir" "$out"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF)
    done
    [ "$scope" != test ] && [ -s "$dir/R.txt" ] && res="$res -S $dir/res"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
