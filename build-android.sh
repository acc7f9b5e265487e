#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries' classes onto the class
# paths, makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/android"

res_args=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$T/classes"
    [ -f "$T/aars/main/$name.aar" ] || out="$T/test-classes"
    unzip -q -o "$aar" -d "$T/aar/$name"
    [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -d "$out" -x 'META-INF/*'
    for jar in "$T/aar/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'; done
    if [ "$out" = "$T/classes" ] && [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
        # aapt 10 takes no <id name="x"/> in values files
        find "$T/aar/$name/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
        res_args+=(-S "$T/aar/$name/res")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
    --extra-packages androidx.annotation.experimental:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.bumptech.glide:com.bumptech.glide.integration.webp \
    -F "$T/android/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.pinterest.videodownloader.photodownloader
EOF
