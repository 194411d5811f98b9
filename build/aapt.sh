#!/usr/bin/env bash
# Unpacks the AARs Maven copied; aapt makes R for the app, each library and com.otpless,
# and target/resources.ap_ for Robolectric, whose config it writes.
set -e
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/gen"; mkdir -p "$T/aars" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp"
res=(); pkgs=com.otpless
for a in "$T"/aar/*.aar; do
  d=$T/aars/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -exec perl -0pi -e 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g; s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g; s/"\@id\//"\@+id\//g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW --custom-package co.classplus.app --extra-packages "$pkgs" -J "$T/gen" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=co.classplus.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
