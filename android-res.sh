#!/usr/bin/env bash
# Build step for Maven (no Android Gradle plugin here): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path, and makes R and the resources .ap_ with
# Debian's aapt; Robolectric loads the .ap_ through test_config.properties.
set -euo pipefail
t=target
rm -rf $t/aar/x $t/r
mkdir -p $t/aar/x $t/classes $t/r $t/test-classes/com/android/tools
res=() packages=()
for f in $t/aar/*.aar; do
  d=$t/aar/x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 predates some resource syntax that the libraries use.
find $t/aar/x -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
  -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
find $t/aar/x -path '*/res/layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" 2> >(grep -v 'nothing matches overlay' >&2)
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
