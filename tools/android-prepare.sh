#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied to $BUILD_DIR/aars into something
# plain Maven + Robolectric can use:
#   * each AAR's classes.jar (and libs/*.jar) is unzipped into $BUILD_DIR/classes
#     (= on the compile and test class path),
#   * aapt (v1, Debian) packages src/main/res + every AAR's res/ into one resources APK and
#     writes R.java for the app package and for every library package (--extra-packages),
#   * com/android/tools/test_config.properties tells Robolectric where the APK/manifest are.
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${ANDROID_PACKAGE:?}"
AAPT_FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}
# AARs (file name = groupId.artifactId-version.aar) whose classes are wanted but whose res/ is not:
# the pre-AndroidX support library, only needed so javac can see the signatures of old libraries
# such as Glide 3 (its resources would clash with AndroidX's).
AAR_CLASSES_ONLY_RE=${AAR_CLASSES_ONLY_RE:-'^(com\.android\.support|android\.arch|com\.google\.maps\.android)\.'}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$AAPT_FRAMEWORK" ] || { echo "$AAPT_FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

OUT=$BUILD_DIR/android
EXPLODED=$OUT/aars
RGEN=$BUILD_DIR/generated-sources/r
CFG=$BUILD_DIR/generated-test-resources/android/com/android/tools
rm -rf "$EXPLODED" "$RGEN"
mkdir -p "$EXPLODED" "$RGEN" "$CFG" "$BUILD_DIR/classes" "$OUT/assets"

res_args=()
[ -d "$RES" ] && res_args+=(-S "$RES")
pkgs=()
shopt -s nullglob
for aar in "$BUILD_DIR"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -q -o "$jar" -d "$BUILD_DIR/classes"
  done
  if [[ "$name" =~ $AAR_CLASSES_ONLY_RE ]]; then
    continue
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 vs. resources written for aapt2:
    #  - <id name="x"/>                     -> <item type="id" name="x"/>
    #  - <attr format=".." name="android:x"> in a declare-styleable re-defines a framework attr
    #    ("Attribute android:x has already been defined") -> drop the format
    #  - <dimen name="x">30%</dimen> ("Fraction types not allowed") -> <item type="dimen" format="fraction">
    #  - res/*-v30 and newer: may reference framework resources newer than framework-res.apk
    #    (API 29), e.g. @android:color/system_neutral1_1000 -> drop those folders
    find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
      -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    #  - aapt2 creates ids on first use anywhere; aapt v1 wants @+id before any @id reference
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$OUT/assets/"
done
rm -f "$BUILD_DIR/classes/module-info.class" "$BUILD_DIR/classes/META-INF/MANIFEST.MF"
[ -d "$ASSETS" ] && cp -r "$ASSETS/." "$OUT/assets/"
[ -n "$EXTRA_R_PACKAGES" ] && IFS=: read -r -a extra <<<"$EXTRA_R_PACKAGES" && pkgs+=("${extra[@]}")
extra_arg=$(printf "%s\n" "${pkgs[@]}" | sort -u | { grep -v -x "$ANDROID_PACKAGE" || true; } | paste -sd: -)

# The "merged" manifest: here simply the app's own (library manifests are not merged).
cp "$MANIFEST" "$OUT/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$AAPT_FRAMEWORK" \
  -J "$RGEN" \
  ${extra_arg:+--extra-packages "$extra_arg"} \
  -F "$OUT/resources.ap_"

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$ANDROID_PACKAGE
PROPS
echo "android-prepare: $(ls "$BUILD_DIR"/aars/*.aar | wc -l) aars, R packages: $ANDROID_PACKAGE:$extra_arg"
