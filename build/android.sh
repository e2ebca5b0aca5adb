#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by the pom in generate-sources:
# each AAR's classes go onto the class path (the build's classes folder), the app's res/ and
# the AARs' res/ are compiled by Debian's aapt (apt-get install aapt android-framework-res)
# into resources.ap_ and R classes for the library packages, and Robolectric's test config is written.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aapt/lib" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
libs=() pkgs=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qq "$a" -d "$d"
  if [ -f "$d/classes.jar" ] && [ ! -f "$T/aapt/lib/$n.unzipped" ]; then
    unzip -qqo "$d/classes.jar" -d "$T/classes" && touch "$T/aapt/lib/$n.unzipped"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  if [ ! -d "$T/aapt/lib/$n" ]; then
    cp -r "$d/res" "$T/aapt/lib/$n"
    # aapt v1 rejects <id name="x"/> in values
    find "$T/aapt/lib/$n" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  libs+=(-S "$T/aapt/lib/$n")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/aapt/app" && cp -r "$B/src/main/res" "$T/aapt/app"
java "$B/build/PublicXml.java" "$T/aapt/app/values/public.xml" \
  "$B/src/main/java/com/rallalin/clstoeng/R.java" "$B/src/main/java/androidx/recyclerview/R.java" \
  -- "$T/aapt/app" "$T"/aapt/lib/*/
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$T/aapt/app" "${libs[@]}" -I "$FW" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# the checked-in R classes stay the project's own
rm -f "$T/generated-sources/r/com/rallalin/clstoeng/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.rallalin.clstoeng
PROPS
