#!/usr/bin/env bash
# Android steps Maven has no plugin for, run in generate-sources:
#  - puts the classes of every AAR that Maven copied to target/aar on the class path
#    by unzipping them into target/classes;
#  - links src/main/res with the AARs' resources through aapt: R.java for com.belrazo.core and
#    for each AAR's own package, and the resource package Robolectric loads (test_config.properties);
#  - builds the native stand-in library libmxisdkcore from stubs/mxisdkcore.c.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || true
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
    if [ -d "$aar/res" ]; then
        # Debian's aapt knows ids only in their long form.
        find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
        res_args+=(-S "$aar/res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_resource_apk=$target/resources.ap_
android_custom_package=com.belrazo.core
PROPS

gcc -shared -fPIC -o "$target/native/libmxisdkcore.so" "$base/stubs/mxisdkcore.c"
