#!/usr/bin/env bash
# Does for the Maven build what Android's Gradle plugin would: puts the AARs' classes on the class
# path, builds one resource table for the app and its libraries with Debian's aapt (R classes and
# resources.ap_), and writes Robolectric's test_config.properties. Run by exec-maven-plugin in
# generate-sources, from the project folder, after maven-dependency-plugin listed the AARs.
set -euo pipefail
export LC_ALL=C
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# Last build's own classes would make kapt skip the Hilt component: keep only the libraries.
rm -rf "$t/classes/com/example/routinepet" "$t/aar" "$t/r-gen" "$t/kapt-sources"
[ -d "$t/classes" ] && find "$t/classes" -name '_com_example_routinepet_*' -delete
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/assets" "$t/kapt-sources" "$t/r-gen"

# kapt reads the Kotlin sources alone.
(cd src/main/java && find . -name '*.kt' -exec cp --parents {} "$t/kapt-sources" \;)

main_aars=$(tr ':' '\n' < "$t/aars-main.txt")
res=()
packages=()
for aar in $(tr ':' '\n' < "$t/aars-all.txt"); do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  if grep -qxF "$aar" <<< "$main_aars"; then dest="$t/classes"; else dest="$t/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$t/classes" ] || continue
  packages+=("$(sed -n -E '0,/package=/s/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml")")
  if [ -d "$dir/res" ]; then
    # aapt 10 reads neither the <id name=".."/> shorthand nor the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]+)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' -e 's/[[:space:]]android:lStar="[^"]*"//g' {} +
    res+=(-S "$dir/res")
  fi
done

# The app's resources come first: the first -S wins.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/r-gen" -F "$t/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

# The committed R.java is the one compiled; aapt's copy must give its ids the same values.
app_r="$t/r-gen/com/example/routinepet/R.java"
ids() { sed -n -E 's/.*class ([a-z_]+).*/\1/p; s/.*int ([A-Za-z_0-9]+) ?= ?(0x[0-9a-f]+);.*/\1=\2/p' "$1" |
  awk '/=/ { print type "." $0; next } { type = $0 }' | sort -t= -k1,1; }
mismatch=$(join -t= <(ids "$app_r") <(ids src/main/java/com/example/routinepet/R.java) | awk -F= '$2 != $3')
if [ -n "$mismatch" ]; then echo "R.java ids differ from aapt's: $mismatch" >&2; exit 1; fi
mv "$app_r" "$t/R.aapt.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.routinepet
EOF
