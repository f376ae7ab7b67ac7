#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes (app ones into target/classes, test-only
# ones into target/test-classes) and builds the app's resource table and R classes with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
rm -rf $T/generated-sources/r/*

packages="com.dorsarix.raventest:com.dorsarix.numberseriestest:app.resources"
res_args=()
for scope in main test; do
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      # Newer AARs write <id name="x"/> in values files, which Debian's aapt rejects.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    if [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ]; then continue; fi
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
  done
done

# androidx.core declares android:lStar (API 31), which the API 29 framework-res lacks: a tiny package adds it.
lstar=$T/lstar
if [ ! -f $lstar/lstar.apk ]; then
  mkdir -p $lstar/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $lstar/AndroidManifest.xml
  cat > $lstar/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M $lstar/AndroidManifest.xml -S $lstar/res -F $lstar/lstar.apk
fi

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -I $lstar/lstar.apk --extra-packages "$packages" -J $T/generated-sources/r -F $T/app.ap_ \
  >$T/aapt.log 2>&1 || { grep -v 'beyond type entryCount' $T/aapt.log; exit 1; }
