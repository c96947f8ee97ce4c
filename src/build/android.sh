#!/usr/bin/env bash
# Build step run by Maven in generate-sources: explodes the AARs that copy-dependencies left in
# target/aar (their classes go to target/classes), links the resources with aapt (R for the app
# and for each AAR, and target/resources.ap_), and builds the native library udid for this machine.
set -euo pipefail
java_home=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
target=${2:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk

explode() { # explode AARS_DIR OUT_DIR CLASSES_DIR
    mkdir -p "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir=$2/$(basename "$aar" .aar)
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*'
        done
    done
    return 0
}
explode "$target/aar" "$target/aar-exploded" "$target/classes"
explode "$target/test-aar" "$target/test-aar-exploded" "$target/test-aar-classes"

res_args=() packages=()
for dir in "$target"/aar-exploded/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libudid.so" "$base/src/main/jni/udid.c"
