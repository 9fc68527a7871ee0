#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpacks the AARs that maven-dependency-plugin copied to
# target/$1 and their classes into target/$2. For the app's AARs (classes) it also compiles the
# app's resources and theirs with Debian's aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/$2 $t/tmp
res=() pkgs=()
for aar in $t/$1/*/*.aar; do
  d=$t/unpacked/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/$2
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ "$2" = classes ] || exit 0
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A stubs/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
