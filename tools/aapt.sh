#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, and runs Debian's aapt over the app's resources and the
# libraries' ones. It writes R.java for the app and for every library package that has resource
# symbols, the resources apk that Robolectric loads, and the config that points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
mkdir -p $t/generated-sources/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
EOF
