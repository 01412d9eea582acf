#!/usr/bin/env bash
# Joins the AARs that Maven copied to target/aars to the build: their classes go to
# target/classes (Robolectric's androidx.test ones to target/test-classes), their res to
# Debian's aapt, which makes the R classes and target/resources.ap_ (resources and assets).
# Last it writes the test_config.properties through which Robolectric finds both.
set -euo pipefail
root=$1
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for aar in $(cd "$t/aars" && find . -name '*.aar' | sort); do
    d=$t/aar/$(echo "${aar#./}" | tr / _)
    unzip -qo "$t/aars/$aar" -d "$d"
    case $aar in ./androidx/*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.Prisanex.Cat.HD
PROPS
