#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the classes of each AAR that Maven copied to
# target/aars (main ones into target/classes, test-only ones into target/test-classes), then
# makes R and the resource apk that Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for f in aars/main/*.aar aars/test/*.aar; do
    dir=aar/$(basename "$f" .aar)
    [ -d "$dir" ] && continue
    unzip -qo "$f" -d "$dir"
    case $f in aars/main/*) out=classes ;; *) out=test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
