#!/usr/bin/env bash
# Resource step of the Maven build (called by maven-antrun-plugin in generate-sources).
# Needs Debian's `aapt` and `android-framework-res` packages.
#
#   build/aapt.sh <basedir> <build dir>
#
# In:  <build>/aar/{main,test}/<aar>/   every AAR, unzipped by the pom
#      src/main/AndroidManifest.xml, src/main/res
# Out: <build>/aar-res/<aar>/                    copies of the AARs' res, rewritten for aapt 1
#      <build>/generated-sources/aapt/           R.java of every library package (compiled)
#      <build>/sollenex.ap_                      resource table + manifest, for Robolectric
#      <build>/generated-test-resources/aapt/com/android/tools/test_config.properties
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/aapt
RES=$OUT/aar-res
APK=$OUT/sollenex.ap_
COMMITTED_R=$BASE/src/main/java/com/sollenex/app/R.java

command -v aapt >/dev/null || { echo "aapt.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$GEN" "$RES" "$APK"
mkdir -p "$GEN" "$RES"

res_args=(-S "$BASE/src/main/res")
packages=()
for aar in "$OUT"/aar/main/* "$OUT"/aar/test/*; do
  [ -d "$aar" ] || continue
  name=$(basename "$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$RES/$name"
    # aapt 1 rejects <id name="x"/> (wants <item type="id" .../>) and the API 31 attribute android:lStar.
    find "$RES/$name" -name '*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d'
    res_args+=(-S "$RES/$name")
  fi
  # Only libraries whose code uses an R class (non-empty R.txt) need one generated.
  if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

ASSETS=$BASE/src/main/assets
# The demo's .ts streams are stored uncompressed (as aapt already stores .mp4), so the player can openFd them.
aapt package -f -m -J "$GEN" -M "$MANIFEST" "${res_args[@]}" -A "$ASSETS" -0 ts --auto-add-overlay \
  --extra-packages "$extra" -I "$FRAMEWORK" -F "$APK"

# The committed R.java is the app's; check aapt gave every id it names, then drop aapt's copy.
ids() { awk '/class [a-z]+ *\{/ { for (i = 1; i <= NF; i++) if ($i == "class") t = $(i+1) }
             /int [A-Za-z0-9_]+ *= *0x/ { s = $0; sub(/.*int /, "", s); sub(/;.*/, "", s); gsub(/ /, "", s); print t "." s }' "$1" | sort; }
missing=$(comm -23 <(ids "$COMMITTED_R") <(ids "$GEN/com/sollenex/app/R.java"))
if [ -n "$missing" ]; then
  echo "aapt.sh: resource ids differ from the committed R.java (fix src/main/res/values/public.xml):" >&2
  echo "$missing" >&2
  exit 1
fi
rm -f "$GEN/com/sollenex/app/R.java"

cfg=$OUT/generated-test-resources/aapt/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_merged_assets=$ASSETS
android_custom_package=com.sollenex.app
CFG
echo "aapt.sh: ${#packages[@]} library R packages, ids match the committed R.java"
