#!/bin/bash
# Resource step, run by exec-maven-plugin in generate-sources (cwd = ${project.basedir}; $1 = build folder).
# Needs: apt-get install -y aapt android-framework-res ; python3
# In : target/aars/*.aar   (maven-dependency-plugin copy-dependencies, includeTypes=aar)
# Out: $T/classes/**                   classes.jar (+ libs/*.jar) of every AAR -> compile + test class path
#      target/generated-sources/r      R.java for the app package and for every AAR package
#      target/resources.ap_            resources.arsc + binary manifest + res/, for Robolectric
set -euo pipefail
BASE=$(pwd); T=${1:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt-res.sh: need 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes"
RESDIRS=("$BASE/src/main/res")      # aapt: first -S wins; the AAR dirs are overlays
PKGS=()
for aar in $(ls "$T"/aars/*.aar | sort); do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  # support 28 AARs also carry androidx/** classes (versionedparcelable 28 = androidx.versionedparcelable,
  # support-compat's androidx IconCompatParcelizer): take androidx/** only from the androidx artifacts.
  # Sorted order puts androidx.* first, so android/support/** duplicates in androidx.core lose to support-compat 28.
  X=('META-INF/*'); case $(basename "$aar") in com.android.support.*) X+=('androidx/*');; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do   # unzip exit 11 = nothing matched the -x: fine
    [ -f "$j" ] && { unzip -q -o "$j" -d "$T/classes" -x "${X[@]}" >/dev/null 2>&1 || [ $? -eq 11 ]; }
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31); Debian's framework-res is API 29.
  # Make it an app attr named android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists.
  if [ "$pkg" = androidx.core ] && [ -f "$d/res/values/values.xml" ]; then
    sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$d/res/values/values.xml"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RESDIRS+=("$d/res"); fi
  # every AAR that had an R class gets one (holding every id of the app, as AGP does)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then PKGS+=("$pkg"); fi
done
python3 "$BASE/tools/resfix.py" "${RESDIRS[@]}"
RES=(); for r in "${RESDIRS[@]}"; do RES+=(-S "$r"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.brirerel.galmevo | paste -sd:)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "aapt-res.sh: R.java for com.brirerel.galmevo + $(echo "$EXTRA" | tr ':' '\n' | wc -l) AAR packages; target/resources.ap_"
