#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks each AAR's
# classes into target/classes and makes the R classes and the resource table with Debian's aapt
# from the app's resources and the AARs'.
set -euo pipefail
cd "$(dirname "$0")/.."

target=target
classes=$target/classes
work=$target/aar-unpacked
rdir=$target/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# These packages keep the R classes the tree holds, with their fixed ids.
handwritten=" androidx.coordinatorlayout androidx.recyclerview com.daltemex.printing "

rm -rf "$work" "$rdir"
mkdir -p "$classes" "$work" "$rdir"

res_args=()
# The payment SDK's own R classes, made from the app's resources.
packages=(io.weldaria.sdk io.weldaria.sdk_store)
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    python3 scripts/fix-aar-res.py "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [[ "$handwritten" != *" $pkg "* ]]; then
    packages+=("$pkg")
  fi
done

# aapt v1 has no navigation resource type: graphs go in as xml resources, and R.navigation names
# them after aapt has run.
app_res=$target/app-res
rm -rf "$app_res"
cp -r src/main/res "$app_res"
graphs=()
if [ -d "$app_res/navigation" ]; then
  mkdir -p "$app_res/xml"
  for graph in "$app_res"/navigation/*.xml; do
    graphs+=("$(basename "$graph" .xml)")
    mv "$graph" "$app_res/xml/"
  done
  rmdir "$app_res/navigation"
fi

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S "$app_res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$rdir" "${extra[@]}" -F "$target/resources.ap_"

if [ ${#graphs[@]} -gt 0 ]; then
  navigation="    public static final class navigation {"
  for graph in "${graphs[@]}"; do
    navigation="$navigation public static int $graph = xml.$graph;"
  done
  find "$rdir" -name R.java -exec sed -i "s/^public final class R {/&\n$navigation }/" {} +
fi

# Copied anew by each build, so an AAR whose version changed leaves no stale copy behind.
rm -rf "$target/aars"
