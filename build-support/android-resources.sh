# Unpacks the AAR libraries onto the class path and has aapt make R and the resources apk.
# Run by Maven (generate-sources) from the project root, after copy-dependencies.
set -euo pipefail
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res); PKGS=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi; done
  if [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
    # aapt v1 + API 29 framework: no <id .../> shorthand, no android:lStar (API 31)
    find "$d"/res -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' -e '/<attr name="android:lStar"/d' {} +
    RES+=(-S "$d/res"); PKGS+=("$(pkg "$d"/AndroidManifest.xml)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=$(pkg src/main/AndroidManifest.xml)" > "$T/test-classes/com/android/tools/test_config.properties"
