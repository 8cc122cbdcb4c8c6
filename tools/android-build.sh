#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the classes of every AAR that target/aars.txt lists
# into target/classes, then makes the R classes and the resource package (assets included) with
# Debian's aapt, and tells Robolectric where that package is.
set -euo pipefail
out=target
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res); assets=(-A src/main/assets); pkgs=""
for aar in $(tr ':' '\n' < "$out/aars.txt"); do
  dir="$out/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 doesn't know <id name=".."/>
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$dir/res")
  fi
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  pkgs="${pkgs:+$pkgs:}$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The comments make up most of the generated files and only slow the compilers down.
find "$out/generated-sources/r" -name R.java -exec sed -i -e '/^\s*\/\*/,/\*\//d' -e '/^\s*\/\//d' {} +
echo "android_resource_apk=$PWD/$out/resources.ap_" > "$out/classes/com/android/tools/test_config.properties"
