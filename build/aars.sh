#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes (Robolectric's androidx.test ones to target/aar-test-classes), their res/ to aapt.
# aapt then makes R (the app's and each AAR's package) and the resources apk Robolectric reads.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
gen=$target/generated-sources/r
stamp=$target/aar-unpacked/.stamp
mkdir -p "$work" "$gen" "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools"

if [ ! -f "$stamp" ] || [ -n "$(find "$target/aar" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$work/$name"; mkdir -p "$work/$name"
    unzip -q -o "$aar" -d "$work/$name"
    case "$name" in androidx.test*) dest=$target/aar-test-classes ;; *) dest=$target/classes ;; esac
    for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
  done
  touch "$stamp"
fi

# aapt: the app's res first, the AARs' res as overlays; one R per AAR package.
res_args=(); pkgs=()
for dir in "$work"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  case "$(basename "$dir")" in androidx.*) continue ;; esac  # the support library holds the same resources
  res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# the web page's libraries, fetched by npm ci (package.json), go beside it as web/lib/
if [ -d "$base/node_modules" ]; then
  mkdir -p "$target/web-assets/web/lib"
  cp "$base/node_modules/opentype.js/dist/opentype.js" "$base/node_modules/simplify-js/simplify.js" "$target/web-assets/web/lib/"
fi
[ -d "$target/web-assets" ] && assets+=(-A "$target/web-assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${app_res[@]}" "${res_args[@]}" --extra-packages "$extra" "${assets[@]}" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
