#!/usr/bin/env bash
# Unzips each AAR that Maven copied, puts its classes on the class path and links the app's
# resources with the AARs' resources through Debian's aapt, which writes R for every package.
# Arguments: the AAR folder (main/ and test/ inside), framework-res.apk, the build directory.
set -euo pipefail
aars=$1 framework=$2 target=$3
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=com.example.ssmart_flutter
mkdir -p "$target/classes" "$aars/test-classes" "$target/generated-sources/r"
for scope in main test; do
    for aar in "$aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$aars/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        classes="$target/classes"
        [ "$scope" = test ] && classes="$aars/test-classes"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
