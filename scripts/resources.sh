#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into target/classes),
# links src/main/res with each AAR's res through Debian's aapt (R into target/generated-sources/r,
# resources into target/resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$(realpath "${1:-target}")
rm -rf "$t/aar" "$t/aar-classes"
mkdir -p "$t/aar" "$t/aar-classes" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for a in "$t"/aars/*.aar; do
  [ -f "$a" ] || continue
  d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/aar-classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the <id name="..."/> tag, nor a format on an android: attribute
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # the support library's resources repeat androidx core's in older forms; its classes stay
    case "$d" in *support-compat-*) ;; *) res+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# ids that AAR layouts declare after their first use
mkdir -p "$t/aar/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$t"/aar/*/res/layout* 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$t/aar/ids/values/ids.xml"
res+=(-S "$t/aar/ids")
rm -rf "$t/aar-classes/META-INF" "$t/aar-classes/module-info.class"
cp -r "$t/aar-classes/." "$t/classes/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_" > "$t/aapt.log" 2>&1 || { grep -v 'nothing matches overlay' "$t/aapt.log" >&2; exit 1; }
grep -v 'nothing matches overlay' "$t/aapt.log" >&2 || true
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.aldador.aldadorMap
android_merged_assets=$base/src/main/assets
PROPS
