#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}: their classes go
# to target/classes (main) or target/test-classes (test); then aapt makes R for the app and for each
# library package, and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/x
res_args=()
pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    if [ $scope = test ] && [ -e $t/aar/main/$(basename "$aar") ]; then continue; fi
    d=$t/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
# The dark skin package that SkinManager loads: its own small resource folder, built into assets
mkdir -p src/main/assets
aapt package -f -M src/skin/black-skin/AndroidManifest.xml -S src/skin/black-skin/res \
  -I /usr/share/android-framework-res/framework-res.apk -F src/main/assets/black-skin.skin
assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
