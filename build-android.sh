#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied
# every AAR to target/aar/.  Needs Debian's aapt + android-framework-res.
set -eu
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "build-android.sh: installing Debian packages aapt android-framework-res unzip"
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "build-android.sh: needs Debian packages: aapt android-framework-res unzip" >&2; exit 1
  fi
fi
# 1. unpack each AAR; its classes -> target/classes (Maven puts no AAR on a class path)
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'
  done
done
# 2. AARs are built for aapt2; rewrite the aapt2-only forms that Debian's aapt (v1) rejects
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aar -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
# 3. one aapt run links app res + every AAR's res: R.java for the app and each library package
S=""; P=""
for d in $T/aar/*/; do
  d=${d%/}
  [ -d $d/res ] && S="$S -S $d/res"
  if [ -s $d/R.txt ]; then
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
rm -rf $T/generated-sources/aapt; mkdir -p $T/generated-sources/aapt
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW $A \
  -S src/main/res $S -J $T/generated-sources/aapt --extra-packages "${P#:}" -F $T/app.ap_
# 4. Robolectric (binary resources) reads this from the test class path
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
