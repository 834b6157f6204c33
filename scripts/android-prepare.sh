#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin and React Native's autolinking do:
# fetches the React Native libraries the app links (npm pack), unpacks the AARs that Maven copied
# to target/aar onto the class path (target/classes), compiles the app's and the AARs' resources
# with aapt into R.java and the resource APK that Robolectric loads, and writes BuildConfig.
# Usage: scripts/android-prepare.sh <orientation-locker@version> <reanimated@version>
set -euo pipefail
T=target
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/npm $T/classes $GEN

fetch() { # package@version folder
  [ -d "$T/npm/$2" ] && return
  local tgz
  tgz=$(cd $T/npm && npm pack --silent "$1")
  mkdir -p "$T/npm/$2" && tar xzf "$T/npm/$tgz" -C "$T/npm/$2" --strip-components=1 && rm "$T/npm/$tgz"
}
fetch "$1" orientation
fetch "$2" reanimated
cp $T/npm/reanimated/android/react-native-reanimated-71-jsc.aar $T/aar/

packages=()
res=()
rm -rf $T/aar-res
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 knows ids only in the older <item type="id"> form.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $GEN --extra-packages "$extra" -F $T/resources.apk

app=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
mkdir -p "$GEN/${app//.//}"
cat > "$GEN/${app//.//}/BuildConfig.java" <<EOF
package $app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$app";
}
EOF

# Robolectric finds the manifest and the compiled resources through this file.
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=$app
EOF
