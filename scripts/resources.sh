#!/usr/bin/env bash
# Unpacks the AARs, links src/main/res with every AAR's res in one aapt run (R with final ids),
# and writes Robolectric's test_config.properties. Argument: the build directory (target).
set -euo pipefail
cd "$(dirname "$0")/.."
B="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES_ARGS=()
PACKAGES=()
for aar in "$B"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$B/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$B/classes" -x 'META-INF/*'
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$pkg")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets -0 "" \
    -I "$FRAMEWORK" \
    --extra-packages "$EXTRA" \
    -J "$B/generated-sources/r" \
    -F "$B/resources.ap_"
ABS=$(cd "$B" && pwd)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$ABS/resources.ap_
android_custom_package=com.ralrorel.peotry
PROPS
