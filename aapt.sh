#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR dependency to target/aar/. It
#  1. unzips each AAR and its classes.jar (+ libs/*.jar) into target/classes (so javac, kotlinc
#     and Surefire see them),
#  2. merges the AARs' manifests into the app's (MergeManifest.java) -> target/AndroidManifest.xml,
#  3. links the app's res with all AAR res by Debian's aapt v1 -> R.java files + target/resources.ap_,
#  4. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "aapt.sh: run  apt-get install -y aapt android-framework-res unzip  first" >&2; exit 1; }
T=$PWD/target
# the AARs are unpacked once; a changed dependency set (newer target/aar) unpacks them again
fresh=$(find "$T/aar" -newer "$T/aar-x/.done" 2>/dev/null | head -1) || true
[ -f "$T/aar-x/.done" ] && [ -z "$fresh" ] || rm -rf "$T/aar-x"
rm -rf "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=() assets=() pkgs=() manifests=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  if [ ! -f "$T/aar-x/.done" ]; then
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
    done
  fi
  manifests+=("$d/AndroidManifest.xml")
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [ ! -f "$T/aar-x/.done" ]; then
    # aapt2-isms that aapt v1 rejects: <id name=".."/>, a format on an android: attr,
    # and @id/x used before the @+id/x that defines it
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  # an R class only for the libraries whose classes use theirs
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -acF "${pkg//.//}/R\$" >/dev/null; then pkgs+=("$pkg"); fi
done
touch "$T/aar-x/.done"

java MergeManifest.java "$T/AndroidManifest.xml" src/main/AndroidManifest.xml "${manifests[@]}"
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
EOF
