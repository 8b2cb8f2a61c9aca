#!/bin/sh
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/classes target/r target/aar
n=0
for aar in "$@"; do
    n=$((n + 1)); d=target/aar/$n
    unzip -qo "$aar" -d $d; mkdir -p $d/res
    [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
    res="$res -S $d/res"
    [ ! -s $d/R.txt ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt p -fm --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
