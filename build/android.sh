#!/usr/bin/env bash
# Unzips each AAR that Maven copied, puts its classes on the class path and makes R with aapt.
# Called by the pom: android.sh AAR_DIR CLASSES_DIR R_SOURCE_DIR RESOURCES_AP_
set -euo pipefail
aars=$1 classes=$2 gen=$3 ap=$4
stamp="$aars/.done"
if [ -f "$stamp" ] && [ -f "$ap" ] && [ -d "$classes/android" ] &&
   [ -z "$(find pom.xml build src/main/AndroidManifest.xml src/main/res -newer "$stamp")" ]; then
  exit 0
fi
mkdir -p "$classes" "$gen"
S=() P=()
for a in "$aars"/*.aar; do
  d="${a%.aar}"
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$gen" -F "$ap"
touch "$stamp"
