#!/bin/bash
# unpack AARs: classes into target/classes, resources linked by aapt into R.java and target/res.ap_
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/generated-sources/r src/main/res src/main/assets
RES=""; PK=""
for f in target/aars/*.aar; do
  n=$(basename "$f" .aar); d=target/aar/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages "${PK#:}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/res.ap_
