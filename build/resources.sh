#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into the class folders,
# builds the resource APK and every library's R class with aapt, checks that the app's resources
# keep the ids of the checked-in R.java, and tells Robolectric where the manifest and APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
# target/aar/main holds the app's AARs, target/aar/all those of the tests too.
for scope in main all; do
  dest=$t/classes
  [ "$scope" = all ] && dest=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ "$scope" = all ] && [ -f "$t/aar/main/$(basename "$aar")" ] && continue
    dir=$t/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 takes no <id name="x"/> and doesn't know API 31's android:lStar.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' \
        -e '/<attr name="android:lStar"\/>/d' -e '/android:lStar=/d' {} +
      res+=(-S "$dir/res")
      packages+=("$package")
    elif [ -s "$dir/R.txt" ]; then
      packages+=("$package")
    fi
  done
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/META-INF/versions" "$dest/module-info.class"
done

aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -m -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$t/resources.ap_"

# The checked-in R.java stays the app's R: a resource that it names must keep its id there.
ids() { awk '/ class [a-z]+ /{ split($0, w, "class "); split(w[2], c, " ") }
  match($0, /int [A-Za-z0-9_]+ *= *0x[0-9a-f]+/) {
    split(substr($0, RSTART + 4, RLENGTH - 4), f, /[ =]+/); print c[1] "." f[1], f[2] }' "$1" | sort; }
generated=$t/generated-sources/r/si/jalvivo/dfu/R.java
wrong=$(join <(ids "$generated") <(ids src/main/java/si/jalvivo/dfu/R.java) | awk '$2 != $3')
rm "$generated"
[ -z "$wrong" ] || { echo "Resource ids differ from R.java: $wrong"; exit 1; }

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=si.jalvivo.dfu
PROPS
