#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class paths, compiles the app's and
# the AARs' resources with Debian's aapt into R classes and target/resources.ap_, and tells
# Robolectric where they are.
set -eu
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/exploded $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
res=()
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/exploded/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$t/classes
    case "$aar" in $t/test-aars/*) out=$t/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview \
    -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.miterix.nightphotovideo
PROPS
