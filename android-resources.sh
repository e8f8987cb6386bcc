#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR that Maven copied into its own folder, puts
# its classes on the class path and runs Debian's aapt once over the app's and the AARs' resources,
# which gives R.java and the resource package that Robolectric reads.
# Arguments: target folder, framework-res.apk, resource package to write.
set -e
cd "$(dirname "$0")"
out=$1; framework=$2; apk=$3; aars=$out/aar
rm -rf "$aars/unpacked" "$out/generated-sources/aapt"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"
res=(); assets=(); pkgs=()
for scope in main test; do
    classes=$out/classes; [ $scope = test ] && classes=$out/test-classes
    for aar in "$aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$aars/unpacked/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ $scope = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs+=("$pkg")
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -A src/main/assets "${assets[@]}" \
    --extra-packages "$extra" -J "$out/generated-sources/aapt" -F "$apk"
