#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and links src/main/res with
# the AARs' res/ through Debian's aapt, which makes every R class and the resource APK that
# Robolectric reads (found through com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res
res_args=(-S src/main/res)
pkgs=()
for a in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$a" .aar)
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
done
for d in $t/aars/*/; do
  n=$(basename "$d")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -f "$d"AndroidManifest.xml ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    rm -rf $t/aar-res/$n && cp -r "$d"res $t/aar-res/$n
    # android:lStar is an API 31 attribute that the API 29 framework-res lacks; this aapt reads
    # <item type="id"> but not <id>
    find $t/aar-res/$n -name '*.xml' -path '*values*' -exec sed -i -e '/lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S $t/aar-res/$n)
  fi
done
# the API 29 framework-res knows no remoteMessaging service type: aapt links a copy without it,
# Robolectric reads the manifest itself
sed 's/ *android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^eu\.lannofen\.app$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $t/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=eu.lannofen.app
PROPS
