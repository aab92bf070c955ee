#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the Android libraries
# (AARs) that maven-dependency-plugin copied to target/aars, puts their classes on the class path,
# and links the app's and the libraries' resources with aapt into R.java and a resource apk,
# then tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r" "$target/test-aar-classes"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes/com/android/tools" \
    "$target/test-aar-classes" "$target/assets"

res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test AARs belong on the test class path only.
    case "$name" in
        androidx.test.*) classes="$target/test-aar-classes" ;;
        *) classes="$target/classes" ;;
    esac
    unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
    # Each library's classes read its own package's R, as R.txt lists.
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evbelix.friendsnearby
PROPS
