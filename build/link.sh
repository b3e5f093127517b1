#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project's root. Maven copied every AAR to
# target/aars: the two built on the old support library are rewritten to AndroidX, each AAR is
# unpacked, its classes go to target/classes, and one aapt run links the app's and every
# library's resources into R.java (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for a in ratingdialog-1.0.8 android-viewpager-transformers-1.0.1; do
  java -cp "$JETIFIER_CLASSPATH" build/Jetify.java $t/aars/$a.aar $t/aar/$a.aar
done
res=()
packages=
for a in $t/aars/*.aar; do
  name=$(basename "$a" .aar)
  [ -f $t/aar/$name.aar ] && a=$t/aar/$name.aar
  d=$t/aar/$name
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt1 can't read some AAR resources as published
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --custom-package com.dorraro.saver --extra-packages "${packages#:}" \
  -J $t/generated-sources/r -F $t/resources.ap_
# Robolectric's binary resources: the app's manifest and the linked resources
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
