#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each AAR's classes on the class path, makes R for the app
# and every library package with Debian's aapt, and links Debian's OpenCV native library under the name App loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-res $T/generated-sources/r $T/native
packages=()
res_dirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  dest=$T/classes
  case "$name" in monitor-*|espresso-*) dest=$T/test-classes ;; esac
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$dir" 2>/dev/null || true
    case "$name" in
      opencv-*) unzip -qo "$dir/classes.jar" 'org/opencv/android/*' -d $dest ;;   # core API comes from Debian
      *) [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $dest 2>/dev/null || unzip -qo "$dir/classes.jar" -d $dest ;;
    esac
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $dest; done
    # Debian's aapt (v1) knows no <id> tag: write those as <item type="id">
    grep -rl '<id ' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id ([^>]*[^/])/?>(</id>)?#<item type="id" \1/>#g' || true
    touch "$dir/.done"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res"); packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.apk
# R compiled here, so that Kotlin and Java both see it as classes (final ids: constants for ButterKnife)
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
echo "android_resource_apk=$(pwd)/$T/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
for so in /usr/lib/jni/libopencv_java4*.so; do [ -f "$so" ] && ln -sf "$so" $T/native/libopencv_java3.so; done
true
