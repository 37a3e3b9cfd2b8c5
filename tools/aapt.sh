#!/usr/bin/env bash
# Android resource step, run by Maven (exec-maven-plugin, phase generate-sources): tools/aapt.sh [build dir].
# In:  target/aars/*.aar   every AAR dependency, transitive and test ones too (maven-dependency-plugin copy-dependencies)
# Out: target/aar/<name>/              each AAR unpacked
#      target/classes/                 classes.jar + libs/*.jar of every AAR, so compile and test class paths see them
#      target/generated-sources/r/     R.java for the app package and for every AAR package that has resources
#      target/resources.ap_            resources.arsc + compiled XML/PNGs + binary manifest + assets (Robolectric binary mode)
#      target/test-classes/com/android/tools/test_config.properties   where Robolectric finds them
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}                  # the build directory (pom: ${project.build.directory})
case $T in /*) ;; *) T=$PWD/$T ;; esac
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  echo "tools/aapt.sh: aapt or $FRAMEWORK missing: run tools/setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1
fi
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
APP_PKG=$(pkg src/main/AndroidManifest.xml)
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res) assets=() pkgs=(com.talranor.plugin.maps com.evrimex.inappbrowser)   # the project's other R packages            # the app's res/ first: the first -S wins on a clash
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | { grep -vx "$APP_PKG" || true; } | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -I $FRAMEWORK \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
EOF
