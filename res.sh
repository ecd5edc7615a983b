#!/bin/bash
# unpack aars copied to target/aar, put their classes into target/aar-classes, run aapt over app + library res
set -e
T=target; mkdir -p $T/aar-classes $T/generated-sources/r $T/aarx
pkgs=(); sargs=()
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aarx/$n
  if [ ! -d $d ]; then mkdir -p $d; (cd $d && unzip -qo ../../aar/$n.aar); fi
  [ -f $d/classes.jar ] && (cd $T/aar-classes && unzip -qo ../aarx/$n/classes.jar) && (mkdir -p $T/classes; cd $T/classes && unzip -qo ../aarx/$n/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then sargs+=(-S $d/res); fi
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2); pkgs+=($p)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $T/resources.ap_ --no-version-vectors
cp src/main/AndroidManifest.xml $T/AndroidManifest.xml
