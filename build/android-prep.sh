#!/usr/bin/env bash
# Android steps of the Maven build (no Android Gradle Plugin here): unpack the AARs' classes into
# target/classes, run aapt over the app's and the AARs' resources to make R and resources.ap_,
# write Robolectric's test_config.properties, and make the filtered source copy that kotlinc,
# kapt and javac compile (the checked-in Dagger/Hilt output that kapt regenerates is left out).
set -euo pipefail
base="$1"; target="$base/target"; pkg="au.com.renlabex.miwash"
aars="$target/aars"; work="$target/aar-unpacked"
rm -rf "$target/classes" "$work" "$target/generated-sources/r" "$target/kapt-src"
mkdir -p "$target/classes" "$work" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(); extra=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$work/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA'
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$target/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 fixes: <id name=".."/> as an item, and no API 31 attribute lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' -e 's# android:lStar="[^"]*"##g' {} +
    res_args+=(-S "$dir/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra+=("$p")
done
rm -rf "$target/classes/META-INF/"*.kotlin_module.bak 2>/dev/null || true

target_sdk=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 26 \
  --target-sdk-version "${target_sdk:-34}" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS

# Filtered copy of src/main/java: kapt regenerates the Hilt modules and the @Provides factories.
mkdir -p "$target/kapt-src"
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) \
  ! -name '*_HiltModules*.java' ! -path '*/di/NetworkModule_Provide*Factory.java' -print0 |
  xargs -0 cp --parents -t "$target/kapt-src")
