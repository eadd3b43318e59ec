#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks each AAR's classes into
# target/classes, makes R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t="${1:-$base/target}"
mkdir -p "$t/classes" "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
framework=/usr/share/android-framework-res/framework-res.apk
exec 9>"$t/.android-build.lock"
flock 9

res_args=()
packages=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/aar-classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/aar-classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # forms that aapt v1 rejects
      rm -rf "$dir"/res/*-v3[0-9]*
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' {} +
      find "$dir/res/values" -name '*.xml' -exec sed -i -E \
        -e 's#<dimen name="([^"]+)">([0-9.]+)%</dimen>#<item name="\1" type="fraction">\2%</item>#g' {} + 2>/dev/null || true
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r -u "$t/aar-classes/." "$t/classes/"

mkdir -p src/main/assets
stamp="$t/app.ap_"
newer=$( [ -f "$stamp" ] && find src/main/res src/main/assets src/main/AndroidManifest.xml "$t/aars.txt" -newer "$stamp" | head -1 || echo new)
if [ -n "$newer" ] || [ ! -f "$t/generated-sources/r/xyz/abelardo/R.java" ]; then
  extra=$(IFS=:; echo "${packages[*]}")
  rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" \
    -J "$t/generated-sources/r" -F "$stamp" -A src/main/assets
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=xyz.abelardo
EOF
