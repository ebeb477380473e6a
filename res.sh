#!/bin/sh
# Unpacks the AAR dependencies onto the class path and makes R and the compiled resources with Debian's aapt.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
for a in $T/aars/*.aar; do n=$(basename $a .aar); mkdir -p $T/aar/$n; unzip -qo $a -d $T/aar/$n; done
for a in $T/aar/*/classes.jar; do unzip -qo $a -d $T/classes; done
for a in $T/test-aars/*.aar; do [ -e "$T/aars/$(basename $a)" ] || { unzip -qo -p $a classes.jar > $T/lib.jar; unzip -qo $T/lib.jar -d $T/test-classes; }; done
# aapt 1 reads <item type="id"> where newer AARs write <id>
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
S=""; P="ch.garmevio.ledflashlight.core:ch.garmevio.common:app.screenlight"
for d in $T/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $P
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
