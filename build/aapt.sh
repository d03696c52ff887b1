#!/bin/sh
# compiles the app's and its AARs' resources with Debian's aapt; writes the R classes and the resource apk
set -e
cd "$(dirname "$0")/.."
for a in target/aar/*.aar; do d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d classes.jar AndroidManifest.xml 'res/*' || [ $? = 11 ]; done
python3 build/fixres.py target/aar/*/res
S=""; for d in target/aar/*/; do [ -d $d/res ] && S="$S -S $d/res"; done
P=$(for d in target/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $d | head -1; done | paste -sd:)
# the project's own packages whose R class is not in src/
P=$P:com.wellenix.mjcs:com.wellenix.cameracontroller:com.pelmelin.nfc
mkdir -p target/gen target/classes target/test-classes/com/android/tools
for j in target/aar/*/classes.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
aapt package -f -m -J target/gen -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages $P
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dralarix.gbg
EOT
