#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar/{main,test}, puts their classes
# where javac and surefire find them, and links the resources with Debian's aapt into
# target/resources.apk and R.java (target/generated-sources/r), for Robolectric.
set -e
shopt -s nullglob
cd "$(dirname "$0")/target"
t=$PWD
mkdir -p classes test-classes/com/android/tools generated-sources/r
for aar in aar/main/*.aar aar/test/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$t/$aar")
  case $aar in aar/main/*) out=classes ;; *) out=test-classes ;; esac
  [ ! -f "$d/classes.jar" ] || (cd $out && jar xf "$t/$d/classes.jar")
  if [ $out = classes ] && [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for a in ../src/*/assets; do assets="$assets -A $a"; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk $assets -F resources.apk -J generated-sources/r
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalvirex.app\n' \
  "$t/resources.apk" "$t/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
